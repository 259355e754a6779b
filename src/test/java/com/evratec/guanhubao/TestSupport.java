package com.evratec.guanhubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.evratec.guanhubao.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Shared steps of the app's tests: the server stand-in, a signed-in user, waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in where the app's server setting points, and grants the app's permissions. */
    public static StubServer server() throws Exception {
        Application app = useThisTestsApplication();
        shadowOf(app).grantPermissions(MyApplication.PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return StubServer.start(app.getString(R.string.server_url), new File("stubs/server-data"));
    }

    /**
     * xUtils keeps the application it was first given as x.app(), so in a JVM that runs many tests
     * it would still be an earlier test's; the screens read the user and the location from it.
     */
    private static Application useThisTestsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Field field = x.Ext.class.getDeclaredField("app");
            field.setAccessible(true);
            field.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /** Saves a login for the data file's user as LoginActivity does, so screens start signed in. */
    public static void signIn(int userid, String loginname, String name, String status) {
        MyApplication app = (MyApplication) useThisTestsApplication();
        app.setUserid(userid);
        app.setLoginname(loginname);
        app.setUsername(name);
        app.setStatus(status);
        SPUtils.put(app, "userid", userid);
        SPUtils.put(app, "loginname", loginname);
        SPUtils.put(app, "username", name);
        SPUtils.put(app, "status", status);
    }

    /**
     * The device's media provider as far as a camera intent needs it: Android asks it to scan the
     * file:// output of an ACTION_IMAGE_CAPTURE intent; the file's own Uri is kept.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the camera intent that the screen started as the camera app would: writes a picture to its output. */
    public static void takePhoto(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
