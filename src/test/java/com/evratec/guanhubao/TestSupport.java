package com.evratec.guanhubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evratec.guanhubao.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Shared steps of the app's tests: the server stand-in, a signed-in user, waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in where the app's server setting points, and grants the app's permissions. */
    public static StubServer server() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MyApplication.PERMISSIONS);
        return StubServer.start(app.getString(R.string.server_url), new File("stubs/server-data"));
    }

    /** Saves a login for the data file's user as LoginActivity does, so screens start signed in. */
    public static void signIn(int userid, String loginname, String name, String status) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setUserid(userid);
        app.setLoginname(loginname);
        app.setUsername(name);
        app.setStatus(status);
        SPUtils.put(app, "userid", userid);
        SPUtils.put(app, "loginname", loginname);
        SPUtils.put(app, "username", name);
        SPUtils.put(app, "status", status);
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
