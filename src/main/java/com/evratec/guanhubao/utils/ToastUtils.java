/*
 * Shows a short toast through the xUtils application context, so callers need no activity.
 */
package com.evratec.guanhubao.utils;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtils {

    public static void showToast(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(x.app(), resId, Toast.LENGTH_SHORT).show();
    }
}
