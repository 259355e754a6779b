/*
 * Checks where the splash and login screens send the user, and what a successful login saves.
 * setUp calls TestSupport.server() before each test. landsOn waits for the screen to start another
 * activity and returns its short class name. login fills the name and password fields and taps the
 * button without waiting, so each test polls for the result it expects.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evratec.guanhubao.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static String landsOn(final Activity from) throws Exception {
        // The start happens after asynchronous work, so the queue is polled until an intent shows
        // up; peek leaves it there for the next line.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getShortClassName is relative to the package, which is why the tests compare against
        // ".LoginActivity" and ".MainActivity".
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void splashOpensLoginOnAFreshInstall() throws Exception {
        assertEquals(".LoginActivity", landsOn(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void splashRestoresASavedLoginAndOpensMain() throws Exception {
        TestSupport.signIn(2, "lina", "李娜", "领导");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Clearing the in-memory username first means the name asserted below can only come from
        // the splash restoring the saved login.
        app.setUsername("");
        assertEquals(".MainActivity", landsOn(Robolectric.setupActivity(SplashActivity.class)));
        assertEquals("李娜", app.getUsername());
        assertEquals("领导", app.getStatus());
    }

    private static LoginActivity login(String name, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void loginWithAUserOfTheDataFileOpensMainAndSavesTheUser() throws Exception {
        LoginActivity login = login("wangqiang", "123456");
        assertEquals(".MainActivity", landsOn(login));
        // SPUtils.get returns the given default when no value is saved, so -1 here would mean the
        // userid was never stored.
        assertEquals(3, SPUtils.get(login, "userid", -1));
        assertEquals("王强", SPUtils.get(login, "username", ""));
        assertEquals("下属", ((MyApplication) login.getApplication()).getStatus());
        // The emergency phone number is also saved on login, not only the user's identity.
        assertEquals("120", SPUtils.get(login, "emergencyPhoneNumber", ""));
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAMessageAndStays() throws Exception {
        LoginActivity empty = login("zhangwei", "");
        // An empty password is refused at once with a toast and starts no other screen.
        assertEquals(empty.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        final LoginActivity wrong = login("zhangwei", "654321");
        // A wrong password needs an answer from the server, so the failure toast is polled for.
        TestSupport.waitFor(() -> wrong.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // A userid of -1, the default, shows a failed login saves no user.
        assertEquals(-1, SPUtils.get(wrong, "userid", -1));
    }

    @Test
    public void loginLinksToRegistrationWhichLinksBack() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_reg).performClick();
        Intent reg = shadowOf(login).getNextStartedActivity();
        assertEquals(".RegActivity", reg.getComponent().getShortClassName());
        // The registration screen is built with the intent the link started, as the device would
        // open it.
        RegActivity regActivity = Robolectric.buildActivity(RegActivity.class, reg).setup().get();
        regActivity.findViewById(R.id.to_login).performClick();
        assertEquals(".LoginActivity", shadowOf(regActivity).getNextStartedActivity().getComponent().getShortClassName());
    }
}
