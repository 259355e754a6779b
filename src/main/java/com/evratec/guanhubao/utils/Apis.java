package com.evratec.guanhubao.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evratec.guanhubao.R;

import org.xutils.x;

/**
 * The server's address and small screen and package helpers.
 */
public class Apis {

    /** The server's base URL, without a trailing slash; the setting is R.string.server_url. */
    public static String server() {
        // Read through the xUtils application context, so callers need no Context of their own.
        return x.app().getString(R.string.server_url);
    }

    public static float dpToPX(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32.0 px; the result isn't rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty, not null, when the package can't be found.
            return "";
        }
    }
}
