package com.evratec.guanhubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.reader.DecodeServer;

/**
 * The README's start command (mvn test -Pstart): starts the server and ID-card decoding stand-ins, launches the app from
 * its launcher activity, lets the splash timer run and shows where it lands, as a PNG under target/.
 * With -Dlogin=name:password it then logs in on the login screen and shows the screen after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Reader port, account, password and key come from the app's resources, so the app and the
        // decoder share the same settings.
        new DecodeServer(app.getResources().getInteger(R.integer.reader_server_port), app.getString(R.string.reader_account),
                app.getString(R.string.reader_password), app.getString(R.string.reader_key));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screen = landOn(screen);
        // Without the property there is no login. The value splits at its first colon, so "a:b:c"
        // gives name "a" and password "b:c".
        String login = System.getProperty("login", "");
        if (screen instanceof LoginActivity && login.contains(":")) {
            ((EditText) screen.findViewById(R.id.login_name)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.login_password)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.login_btn).performClick();
            screen = landOn(screen);
        }
    }

    /** Waits for the activity that the screen starts, starts it and shows it. */
    private static Activity landOn(final Activity from) throws Exception {
        // The next activity starts later, from the splash timer or the login reply, so this polls
        // until one has been started.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        View root = screen.getWindow().getDecorView();
        // Without measure and layout the decor view has no size and the picture comes out empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by activity class, so landing twice on the same screen overwrites the picture.
        String file = "target/screen-" + type.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + type.getSimpleName() + " (picture: " + file + ")");
        return screen;
    }
}
