/*
 * Tests MainActivity's profile tab after logging in as different users. open() logs in and
 * switches to the tab. opens() clicks a row and reports which screen it started. changePassword()
 * drives the password dialog and returns its result toast. Other tests check that a user-info
 * broadcast updates the saved head, and that the tab's fragment drops its local broadcast receiver
 * when its host is destroyed.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evratec.guanhubao.fragments.Tab4Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The profile tab: rows to the profile screens, the password change, the head update. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    /**
     * Screen of the latest open(); replaced on each call.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Login sets the user's JPush tag: leave none behind for later tests. */
    @org.junit.After
    public void tearDown() {
        cn.jpush.android.api.JPushInterface.setTags(org.robolectric.RuntimeEnvironment.getApplication(), new java.util.HashSet<String>(), null);
    }

    /**
     * Logs in by name and switches to the tab at index 3, counting from 0. Idling the main looper
     * lets pending tab work run before rows are clicked.
     */
    private void open(String name) throws Exception {
        main = MainTabsTest.login(name);
        main.tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the started activity's short class name, which is relative to the app package, as in
     * .UserInfoActivity. getNextStartedActivity consumes the intent, so successive calls each see
     * their own screen.
     */
    private String opens(int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Collects EditTexts depth first in child order, so the dialog's fields come back in layout
     * order. An EditText's own children are not searched.
     */
    private static void editTexts(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Fills the change-password dialog and confirms; returns the toast shown when the answer is in. */
    private String changePassword(String old, String pwd, String again) throws Exception {
        // Clearing the toast first lets the wait below see only this attempt's toast, not one left
        // by the previous call.
        ShadowToast.reset();
        main.findViewById(R.id.tab3_about).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<EditText>();
        // The fields are found by walking the dialog's decor view. The code relies on the first
        // three being old, new and repeated password.
        editTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(old);
        fields.get(1).setText(pwd);
        fields.get(2).setText(again);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowsOpenTheProfileScreensAndALeaderHasNoTaskRow() throws Exception {
        // zhangwei sees the task row; after logging in again as lina, that row is gone.
        open("zhangwei");
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tab3_user_name)).getText().toString());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tab3_version)).getText().toString());
        assertEquals(".UserInfoActivity", opens(R.id.tab3_userinfo));
        assertEquals(".SettingsActivity", opens(R.id.tab3_settings));
        assertEquals(".TaskListActivity", opens(R.id.tab3_share));
        assertEquals(".FeedBackActivity", opens(R.id.tab3_feedback));

        open("lina");
        assertEquals(View.GONE, main.findViewById(R.id.tab3_share).getVisibility());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldPassword() throws Exception {
        open("wangqiang");
        // A mismatched repetition is reported before the old password matters; the next line shows
        // a wrong old password failing.
        assertEquals("两次输入不一致", changePassword("123456", "654321", "654320"));
        assertEquals("修改失败，密码错误", changePassword("111111", "654321", "654321"));
        assertEquals("修改成功，以后请使用新密码登录", changePassword("123456", "654321", "654321"));
        // The new password is the one the server takes now; put the old one back.
        assertEquals("修改成功，以后请使用新密码登录", changePassword("654321", "123456", "123456"));
        // 654321 no longer works, which shows the original password is back in place.
        assertEquals("修改失败，密码错误", changePassword("654321", "123456", "123456"));
    }

    @Test
    public void anUpdatedUserInfoSetsTheNewHead() throws Exception {
        open("zhangwei");
        // The broadcast carries the user JSON; the stored head drops the leading /ghb, giving
        // /upload/1_head.jpg.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.evratec.zghc.update_userinfo")
                .putExtra("userinfo", "{\"user\":{\"head\":\"/ghb/upload/1_head.jpg\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/upload/1_head.jpg", ((MyApplication) main.getApplication()).getHead());
        // the next start restores the saved login with the new head
        ((MyApplication) main.getApplication()).setHead("");
        // Starting SplashActivity reloads the head from the saved login, refilling the value
        // blanked above.
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals("/upload/1_head.jpg", ((MyApplication) main.getApplication()).getHead());
    }

    /** The receivers that the app's local broadcasts still reach. */
    private static int receivers() throws Exception {
        // Reads LocalBroadcastManager's private receiver map by reflection; its size is the number
        // of registered receivers.
        java.lang.reflect.Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        return ((java.util.Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()))).size();
    }

    @Test
    public void aClosedProfileTabNoLongerReceivesUpdates() throws Exception {
        // The baseline is taken after sign-in, so any receivers registered by the sign-in are
        // already counted.
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        int before = receivers();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so its receiver is registered before the count
        // is checked.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab4Fragment()).commitNow();
        assertEquals(before + 1, receivers());
        // Destroying the host activity destroys the fragment, which must unregister its receiver
        // for the count to return to the baseline.
        host.destroy();
        assertEquals(before, receivers());
    }
}
