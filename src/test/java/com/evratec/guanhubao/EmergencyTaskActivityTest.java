package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTaskActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.signIn(3, "wangqiang", "王强", "下属");
    }

    /** Assigns a task on the server as a leader's TaskDeliveryActivity posts it. */
    static void assign(String title, String desc, String level, String policeid, String loginname) throws Exception {
        // The stub server must answer 200, or the assigned task would be missing from the list.
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/app/task/add.shtml").openConnection();
        c.setDoOutput(true);
        String body = "title=" + URLEncoder.encode(title, "UTF-8") + "&taskdesc=" + URLEncoder.encode(desc, "UTF-8")
                + "&level=" + URLEncoder.encode(level, "UTF-8") + "&timestr=" + URLEncoder.encode("一天内", "UTF-8")
                + "&sendobj=" + policeid + "&sendTag=" + loginname;
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * chengdu is the level filter: only tasks of that level are listed.
     */
    private EmergencyTaskActivity open(String chengdu) {
        return Robolectric.buildActivity(EmergencyTaskActivity.class,
                new Intent().putExtra("chengdu", chengdu)).setup().get();
    }

    private static View row(EmergencyTaskActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.emergency_task_list);
        // A null convertView makes the adapter build a fresh row on each call, so a row must be
        // fetched again to see changes.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUrgentTasksSpeaksOneAndMarksItHandled() throws Exception {
        // Tasks from earlier tests stay on the server. The unique title identifies the one
        // expected in row 0.
        final String title = "山火巡查" + System.nanoTime();
        assign(title, "到北坡查看火情", "紧急", "3", "wangqiang");
        assign("一般任务" + System.nanoTime(), "不紧急", "一般", "3", "wangqiang");
        final EmergencyTaskActivity activity = open("紧急");
        final ListView list = (ListView) activity.findViewById(R.id.emergency_task_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("紧急任务", activity.common_title_tv.getText().toString());
        View row = row(activity, 0);
        assertEquals(title, text(row, R.id.emergency_task_list_item_tv1));
        assertEquals("未处理", text(row, R.id.emergency_task_list_item_tv4));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(false, text(row(activity, i), R.id.emergency_task_list_item_tv1).startsWith("一般任务"));
        }

        // the device's speech engine gets ready
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        row.findViewById(R.id.yuyin).performClick();
        // The spoken text is the title followed directly by the description, with no separator.
        TestSupport.waitFor(() -> (title + "到北坡查看火情").equals(
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

        row.findViewById(R.id.emergency_task_list_item_tv4).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status changes only once the server replies, so this polls a freshly built row.
        TestSupport.waitFor(() -> "已处理".equals(text(row(activity, 0), R.id.emergency_task_list_item_tv4)));

        // the server keeps it: opened again, the task shows as handled
        final EmergencyTaskActivity again = open("紧急");
        final ListView list2 = (ListView) again.findViewById(R.id.emergency_task_list);
        TestSupport.waitFor(() -> list2.getAdapter().getCount() > 0);
        assertEquals("已处理", text(row(again, 0), R.id.emergency_task_list_item_tv4));
    }

    @Test
    public void aRecycledRowShowsItsOwnStatus() throws Exception {
        // A unique level leaves exactly these two tasks in the list.
        String level = "级别" + System.nanoTime();
        assign("未处理任务", "内容", level, "3", "wangqiang");
        assign("已处理任务", "内容", level, "3", "wangqiang");
        final EmergencyTaskActivity activity = open(level);
        final ListView list = (ListView) activity.findViewById(R.id.emergency_task_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the task assigned last, the one titled 已处理任务.
        row(activity, 0).findViewById(R.id.emergency_task_list_item_tv4).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "已处理".equals(text(row(activity, 0), R.id.emergency_task_list_item_tv4)));

        // the handled row's view, scrolled out, is reused for the open task
        View reused = list.getAdapter().getView(1, row(activity, 0), list);
        assertEquals("未处理", text(reused, R.id.emergency_task_list_item_tv4));
        // The reused view must also get the open status colour back, not just the text.
        assertEquals(activity.getResources().getColor(R.color.tasks_status_open),
                ((ColorDrawable) reused.findViewById(R.id.emergency_task_list_item_tv4).getBackground()).getColor());
    }

    @Test
    public void noTasksOfTheLevelShowsANotice() throws Exception {
        // A level no task has, so the list loads empty.
        open("无此级别" + System.nanoTime());
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("你暂时没有任务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void serverErrorsShowMessages() throws Exception {
        assign("待处理" + System.nanoTime(), "内容", "紧急", "3", "wangqiang");
        final EmergencyTaskActivity activity = open("紧急");
        final ListView list = (ListView) activity.findViewById(R.id.emergency_task_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The finally block starts the server again, so later tests have one even if an assertion
        // here fails.
        StubServer.stop();
        try {
            row(activity, 0).findViewById(R.id.emergency_task_list_item_tv4).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A failed update keeps the status and asks for a retry. A failed load shows "出错了"
            // without the retry hint.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "出错了，请重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertEquals("未处理", text(row(activity, 0), R.id.emergency_task_list_item_tv4));

            open("紧急");
            TestSupport.waitFor(() -> "出错了".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            TestSupport.server();
        }
    }
}
