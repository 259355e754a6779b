/*
 * Drives the work report screen under Robolectric against the stub server, using start, type, find
 * and signIn from ReportsTest. The receiver is chosen through SelectPersonActivity, the level
 * through a spinner and the photo through an action sheet. The sent report is then found in
 * ReportRoutes.workReports by a unique title. The other tests cover a missing title, a refusal for
 * user 99, a picture request answered without a file, and the 200-character content limit.
 */
package com.evratec.guanhubao.reports;

import static com.evratec.guanhubao.reports.ReportsTest.find;
import static com.evratec.guanhubao.reports.ReportsTest.signIn;
import static com.evratec.guanhubao.reports.ReportsTest.start;
import static com.evratec.guanhubao.reports.ReportsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.evratec.guanhubao.InfoReportActivity;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.SelectPersonActivity;
import com.evratec.guanhubao.SignTest;
import com.evratec.guanhubao.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import stub.server.ReportRoutes;

/** The work report: receiver, level, photo and text, through its screen. */
@RunWith(RobolectricTestRunner.class)
public class WorkReportTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // User 3 for this class; the refusal test switches to 99.
        signIn(3);
    }

    @Test
    public void workReportWithLevelAndPhotoIsSent() throws Exception {
        InfoReportActivity report = start(InfoReportActivity.class, new Intent());
        report.findViewById(R.id.notification_delivery_receiver).performClick();
        // The receiver button starts SelectPersonActivity for a result; the intent is taken from
        // the shadow instead of running that screen.
        ShadowActivity.IntentForResult select = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(SelectPersonActivity.class.getName(), select.intent.getComponent().getClassName());
        // Answers with RESULT_OK and a name, as a pick would; the screen then shows that name in a
        // toast.
        shadowOf(report).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("name", "李娜"));
        assertEquals("李娜", ShadowToast.getTextOfLatestToast());

        ((Spinner) report.findViewById(R.id.info_report_jinji_spinner)).setSelection(1);
        // Spinner selection reaches its listener through the main looper, so the queue is run
        // before anything reads the level.
        ShadowLooper.idleMainLooper();

        report.findViewById(R.id.feed_back_add_img).performClick();
        // The add-image button shows an action sheet dialog; child 0 of its content is the entry
        // that TestSupport.takePhoto then answers.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.actionsheet_content)).getChildAt(0).performClick();
        TestSupport.takePhoto(report);

        String title = "工作" + System.nanoTime();
        type(report, R.id.info_report_title, title);
        type(report, R.id.feed_back_content, "巡查完毕");
        report.findViewById(R.id.common_right_menu).performClick();
        // Found by title; position 1 of the level spinner is sent as 重要, and the report carries
        // type 1 and the photo as file1.
        JSONObject sent = find(ReportRoutes.workReports, "title", title);
        assertEquals("重要", sent.getString("level"));
        assertEquals("1", sent.getString("type"));
        assertTrue(sent.getJSONObject("files").has("file1"));
        // The screen closes after sending, so the close is awaited.
        TestSupport.waitFor(report::isFinishing);
    }

    @Test
    public void workReportChecksFieldsAndShowsServerRefusal() throws Exception {
        signIn(99);
        InfoReportActivity report = start(InfoReportActivity.class, new Intent());
        type(report, R.id.feed_back_content, "内容");
        // Content but no title: the click is refused at once with 请输入标题.
        report.findViewById(R.id.common_right_menu).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(report, R.id.info_report_title, "标题");
        report.findViewById(R.id.common_right_menu).performClick();
        // With a title the send goes out, the server refuses user 99, and the screen shows 出错了 and
        // stays open.
        TestSupport.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!report.isFinishing());
    }

    @Test
    public void aPictureWithoutAFileAndTextPastTheLimitAreRefused() throws Exception {
        InfoReportActivity report = start(InfoReportActivity.class, new Intent());
        report.findViewById(R.id.feed_back_add_img).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(1).performClick();
        // Child 1 of the sheet asks for a picture; answered without a file, the first image slot
        // stays hidden.
        SignTest.answerWithoutFile(report);
        assertEquals(View.GONE, report.findViewById(R.id.feed_back_img_wrapper1).getVisibility());
        // Checks the content field against its limit of 200 characters when typing in the middle
        // of the text.
        SignTest.typeInTheMiddleAtTheLimit((EditText) report.findViewById(R.id.feed_back_content), 200);
    }
}
