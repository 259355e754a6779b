/*
 * Drives the report screens under Robolectric against the stub server and checks what reaches its
 * stores in ReportRoutes. Each test starts with TestSupport.server() and a signed-in user, then
 * builds screens with start and fills them through view ids. A result from one screen is handed to
 * another by hand with receiveResult. Submissions are found with find, which polls a store for a
 * unique marker made from System.nanoTime(), so reports left by earlier tests never match. The
 * tests that sign in as user 99 expect the server to answer with a failure toast.
 */
package com.evratec.guanhubao.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.R;
import com.evratec.guanhubao.SignTest;
import com.evratec.guanhubao.SuishoupaiActivity;
import com.evratec.guanhubao.TestSupport;
import com.evratec.guanhubao.VillagerAddActivity;
import com.evratec.guanhubao.VillagerManageActivity;
import com.evratec.guanhubao.XiaoFangCommonActivity;
import com.evratec.guanhubao.XiaoFangDetailActivity;
import com.evratec.guanhubao.XiaofangActivity;
import com.evratec.guanhubao.custom.ImageSelector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.ReportRoutes;
import stub.server.StubServer;

/** The snapshot, villager and fire hazard reports, through their screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() throws Exception {
        // Called at the start of every test; the records test calls it again after stopping the
        // server, so each test begins with a running server.
        TestSupport.server();
        signIn(1);
    }

    static void signIn(int userid) {
        // Signs in as user<id> with display name 用户<id>; tests that call this again as 99 replace
        // the user 1 signed in here.
        TestSupport.signIn(userid, "user" + userid, "用户" + userid, "0");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views exist and take clicks on return; the intent is where the screen reads its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the selector's add slot and answers the camera with a photo. */
    static void takePhoto(Activity activity, int selectorId) throws Exception {
        ((ViewGroup) activity.findViewById(selectorId)).getChildAt(4).performClick();
        // The tap on the add slot comes first, because that tap leaves the camera request that
        // TestSupport.takePhoto answers.
        TestSupport.takePhoto(activity);
    }

    static JSONObject find(final List<JSONObject> store, final String field, final String value) throws Exception {
        // One-element holder because the lambda may only capture effectively final locals yet must
        // hand the match back.
        final JSONObject[] found = new JSONObject[1];
        try {
        TestSupport.waitFor(() -> {
            // Locks the store itself, so this loop does not overlap writers that hold the same
            // list's lock.
            synchronized (store) {
                for (JSONObject report : store) {
                    // optString gives an empty string for a missing field, so such a report never
                    // matches a non-empty value; with no break, the last match in the list wins.
                    if (report.optString(field).equals(value)) {
                        found[0] = report;
                    }
                }
            }
            // waitFor keeps calling this until it returns true, or gives up with an
            // AssertionError.
            return found[0] != null;
        });
        } catch (AssertionError e) {
            // Replaces the timeout with the latest toast, which shows a validation or failure
            // message from the screen if one was shown.
            throw new AssertionError("not on the server; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return found[0];
    }

    @Test
    public void snapshotWithVillagerAndPhotoReachesServer() throws Exception {
        // Unique per run, so find cannot pick up a household entered by an earlier test.
        String head = "户主" + System.nanoTime();
        // a household with one family member, entered on the add screen opened from the villager list
        VillagerManageActivity manage = start(VillagerManageActivity.class, new Intent());
        // The list screen's right menu launches the add screen; the intent is only captured here
        // and then passed to start.
        manage.findViewById(R.id.common_right_menu).performClick();
        Intent add = shadowOf(manage).getNextStartedActivity();
        assertEquals(VillagerAddActivity.class.getName(), add.getComponent().getClassName());
        VillagerAddActivity villagerAdd = start(VillagerAddActivity.class, add);
        // Adds a second member form, so the container holds two: child 0 takes the head's name and
        // child 1 the family member's.
        villagerAdd.findViewById(R.id.villager_add_btn).performClick();
        LinearLayout forms = (LinearLayout) villagerAdd.findViewById(R.id.villager_add_container);
        ((EditText) ((LinearLayout) ((LinearLayout) forms.getChildAt(0)).getChildAt(1)).getChildAt(1)).setText(head);
        ((EditText) ((LinearLayout) ((LinearLayout) forms.getChildAt(1)).getChildAt(1)).getChildAt(1)).setText(head + "子");
        villagerAdd.findViewById(R.id.common_right_menu).performClick();
        // The family member from the second form reaches the server with relation 家属; this is
        // checked before waiting for the add screen to close.
        assertEquals("家属", find(ReportRoutes.villagers, "name", head + "子").getString("relation"));
        TestSupport.waitFor(villagerAdd::isFinishing);

        SuishoupaiActivity snapshot = start(SuishoupaiActivity.class, new Intent());
        snapshot.findViewById(R.id.add_dangshiren).performClick();
        Intent choose = shadowOf(snapshot).getNextStartedActivity();
        assertTrue(choose.getBooleanExtra("choose_dangshiren", false));
        VillagerManageActivity picker = start(VillagerManageActivity.class, choose);
        ListView list = (ListView) picker.findViewById(R.id.villager_list);
        // Waits until the list has loaded and its last row shows the new family member; the click
        // below relies on that row being last.
        TestSupport.waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(list.getCount() - 1).toString().contains(head + "子"));
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished activity's result to a separately built one, so the
        // picker's code and intent are delivered to the snapshot screen by hand.
        shadowOf(snapshot).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked person shows as the first child of tagview, tagged with the name.
        assertEquals(head + "子", ((ViewGroup) snapshot.findViewById(R.id.tagview)).getChildAt(0).getTag());

        takePhoto(snapshot, R.id.imageSelector1);
        // One photo taken gives exactly one image in the selector.
        assertEquals(1, ((ImageSelector) snapshot.findViewById(R.id.imageSelector1)).getImages().size());
        String mark = "随手拍" + System.nanoTime();
        type(snapshot, R.id.case_desc, mark);
        type(snapshot, R.id.case_location, "村口");
        type(snapshot, R.id.case_tel, "13800000000");
        snapshot.findViewById(R.id.ssp_submit).performClick();
        // Found by its description, which is sent as mark; the phone number goes under moblie and
        // the photo arrives in files as file1.
        JSONObject report = find(ReportRoutes.snapshots, "mark", mark);
        assertEquals("13800000000", report.getString("moblie"));
        assertTrue(report.getJSONObject("files").has("file1"));
        // The success toast can come after the server has stored the report, so it is awaited
        // rather than checked at once.
        TestSupport.waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void snapshotWithEmptyFieldIsNotSent() throws Exception {
        SuishoupaiActivity snapshot = start(SuishoupaiActivity.class, new Intent());
        // Store size before the click; an equal size afterwards shows nothing was sent.
        int before = ReportRoutes.snapshots.size();
        type(snapshot, R.id.case_desc, "描述");
        snapshot.findViewById(R.id.ssp_submit).performClick();
        // Checked with no wait: the empty location is refused on the click itself, before any
        // request.
        assertEquals("请输入位置", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ReportRoutes.snapshots.size());
    }

    @Test
    public void fireHazardIsReportedAndListed() throws Exception {
        XiaofangActivity menu = start(XiaofangActivity.class, new Intent());
        // The second menu item opens the hazard form; the report it sends carries type 1.
        menu.findViewById(R.id.xiaofang_item2).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        XiaoFangCommonActivity form = start(XiaoFangCommonActivity.class, intent);
        takePhoto(form, R.id.imageSelector1);
        String mark = "隐患" + System.nanoTime();
        type(form, R.id.case_desc, mark);
        form.findViewById(R.id.xiaofang_submit).performClick();
        JSONObject report = find(ReportRoutes.fireReports, "mark", mark);
        assertEquals("1", report.getString("type"));
        assertTrue(report.getJSONObject("files").has("file1"));
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // The form's right menu opens the records screen, whose first row must show the report
        // just sent.
        form.findViewById(R.id.common_right_menu).performClick();
        XiaoFangDetailActivity detail = start(XiaoFangDetailActivity.class, shadowOf(form).getNextStartedActivity());
        ListView list = (ListView) detail.findViewById(R.id.qiandao_jilu);
        TestSupport.waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(0).toString().contains(mark));
    }

    @Test
    public void aPictureWithoutAFileAndUnreadableRecordsSaySo() throws Exception {
        SuishoupaiActivity snapshot = start(SuishoupaiActivity.class, new Intent());
        ImageSelector selector = (ImageSelector) snapshot.findViewById(R.id.imageSelector1);
        // Asks for a local picture; answerWithoutFile replies with no file, and the selector adds
        // nothing.
        selector.selectPicFromLocal(ImageSelector.selectPIC);
        SignTest.answerWithoutFile(snapshot);
        assertEquals(0, selector.getImages().size());

        // the records screen: a day picked, then a reply without its record list
        TestSupport.server().route("/app/unfire/page.shtml", request -> "{}");
        // The records route answers {} only inside this block; the finally block runs even when an
        // assertion fails.
        try {
            XiaoFangDetailActivity detail = start(XiaoFangDetailActivity.class, new Intent().putExtra("type", 1));
            // A reply without a record list ends in the failure toast.
            TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
            // Picking day 5 must still fill start_time after that failure.
            SignTest.pickDate(detail, R.id.start_time, 5);
            assertEquals("2024-03-05", ((TextView) detail.findViewById(R.id.start_time)).getText().toString());
        } finally {
            // Stops the server that had the {} route and starts one again through
            // TestSupport.server(), as setUp does.
            StubServer.stop();
            TestSupport.server();
        }
    }

    @Test
    public void fireHazardRefusedByServerShowsFailure() throws Exception {
        // Signed in as 99, whose submission this test expects the server to refuse.
        signIn(99);
        // The form is started directly with type 0 and a title, and is sent with no photo.
        Intent intent = new Intent().putExtra("type", 0).putExtra("title", "日常巡查");
        XiaoFangCommonActivity form = start(XiaoFangCommonActivity.class, intent);
        type(form, R.id.case_desc, "巡查" + System.nanoTime());
        form.findViewById(R.id.xiaofang_submit).performClick();
        // The refusal is shown as 操作失败.
        TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
