/*
 * Checks that a server push reaches the app's JPush receiver. The main test signs in as wangqiang
 * with his loginname as tag, moves the default time zone so the local hour is 21, and assigns an
 * emergency task. It then follows the task from the saved Notification row, through the shown
 * notification, to TaskDetailActivity, and on to finishing it on the server. The other test sends
 * a notification-opened broadcast without its fields and expects an error toast and no screen.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;

/** Pushes from the server reach MyJpushReceiver through the JPush stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric application, cast to MyApplication where its database is needed.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        JPushInterface.init(app);
    }

    /**
     * Clearing the tags and stopping push keeps one test's pushes from reaching the next.
     */
    @After
    public void tearDown() {
        JPushInterface.setTags(app, Collections.<String>emptySet(), null);
        JPushInterface.stopPush(app);
    }

    /** Signs in on this device; the user's loginname is the JPush tag the server pushes to. */
    private void signIn(int userid, String loginname, String name, String status) {
        TestSupport.signIn(userid, loginname, name, status);
        JPushInterface.setTags(app, Collections.singleton(loginname), null);
    }

    /**
     * Counts saved Notification rows whose content equals the given text; the push test looks them
     * up by task title.
     */
    private long saved(String content) throws Exception {
        return ((MyApplication) app).getmDbManager().selector(com.evratec.guanhubao.model.Notification.class)
                .where("content", "=", content).count();
    }

    @Test
    public void pushedTaskIsSavedAndOpensItsDetail() throws Exception {
        signIn(3, "wangqiang", "王强", "下属");
        // an evening hour on this device
        TimeZone zone = TimeZone.getDefault();
        // Offset that makes the local hour 21. At UTC 05 it is 16, above 14, so GMT-8 gives 21 on
        // the previous day; at UTC 10 it is 11, so GMT+11 gives 21.
        int hours = (21 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hours > 14 ? "-" + (24 - hours) : "+" + hours)));
        // nanoTime keeps the title unique, so the row count and the notification matched below
        // belong to this run.
        final String title = "扑救山火" + System.nanoTime();
        try {
            EmergencyTaskActivityTest.assign(title, "西坡起火，马上到场", "紧急", "3", "wangqiang");
            TestSupport.waitFor(() -> saved(title) == 1);
        } finally {
            // The original zone is restored even if the assignment or the wait fails.
            TimeZone.setDefault(zone);
        }
        String time = ((MyApplication) app).getmDbManager().selector(com.evratec.guanhubao.model.Notification.class)
                .select("shijian").where("content", "=", title).findFirst().getString("shijian");
        // Takes the stamp's text from index 11, after a 10-character date and a separator. An
        // evening hour such as 21 starts with 2.
        assertTrue(time, time.substring(11).startsWith("2"));

        Notification shown = null;
        // Scans every shown notification for one whose text is the title; if several match, the
        // last one wins.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                shown = n;
            }
        }
        // Started activities are cleared first, so the next one seen comes from the notification's
        // intent.
        shadowOf(app).clearNextStartedActivities();
        shown.contentIntent.send();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        HashMap<String, String> data = (HashMap<String, String>) opened.getSerializableExtra("data");
        assertEquals("紧急", data.get("level"));

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, opened).setup().get();
        assertEquals(title, ((TextView) detail.findViewById(R.id.task_detail_title)).getText().toString());
        assertEquals("西坡起火，马上到场", ((TextView) detail.findViewById(R.id.task_detail_desc)).getText().toString());
        assertEquals("一天内", ((TextView) detail.findViewById(R.id.task_detail_shijian)).getText().toString());
        // finishing it finishes the pushed task on the server
        assertEquals(View.VISIBLE, detail.findViewById(R.id.task_detail_finish).getVisibility());
        detail.findViewById(R.id.task_detail_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
        TestSupport.waitFor(detail::isFinishing);
        // Reads the task list for police id 3, wangqiang's user id, straight from the server. The
        // \\A delimiter makes Scanner return the whole body as one token.
        JSONArray tasks = new JSONArray(new java.util.Scanner(new URL(app.getString(R.string.server_url)
                + "/ycyj/app/task/show.shtml?policeid=3").openStream(), "UTF-8").useDelimiter("\\A").next());
        String status = null;
        // Keeps the status of the last task whose title matches. It stays null if none does, which
        // fails the assertion.
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("title").equals(title)) {
                status = tasks.getJSONObject(i).getString("status");
            }
        }
        assertEquals("完成", status);
    }

    @Test
    public void openedPushWithoutItsFieldsOpensNothing() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        // Package and category are set to the app's own package so the broadcast reaches the app's
        // receiver; the extra holds only a title.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"title\":\"只有标题\"}"));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The receiver reports the failure as a toast that names JSONException.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
