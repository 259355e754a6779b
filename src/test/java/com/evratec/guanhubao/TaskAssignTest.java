package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratec.guanhubao.utils.SPUtils;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** A leader assigns a task to a ranger; the ranger sees it in the task list and finishes it. */
@RunWith(RobolectricTestRunner.class)
public class TaskAssignTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Picks a person in SelectPersonActivity, opened from the screen's row, and hands the choice back. */
    static void pick(Activity from, View row, String name) throws Exception {
        // The row click must start the picker for a result. Its intent is then used to build a
        // real SelectPersonActivity.
        row.performClick();
        Intent picker = shadowOf(from).getNextStartedActivityForResult().intent;
        final SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class, picker).setup().get();
        final ExpandableListView list = (ExpandableListView) select.findViewById(R.id.select_person_exlv);
        // Waits for the people reply to fill more than three rows before filtering, so the filter
        // works on loaded data.
        TestSupport.waitFor(() -> list.getCount() > 3);
        ((EditText) select.findViewById(R.id.tab3_edit)).setText(name);
        // Typing the name narrows the list to two rows. Position 1, the row after the top one, is
        // the person clicked, and the click must finish the picker.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);
        assertTrue(select.isFinishing());
        // Delivers the picker's own result intent to the calling screen with RESULT_OK, as the
        // platform would on return.
        shadowOf(from).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** The status the ranger's urgent task list shows for the task, opened as the home grid opens it. */
    private static String urgentStatus(String title) throws Exception {
        // The extra is the one the home grid passes to open the urgent list. The test expects its
        // task in row 0.
        EmergencyTaskActivity urgent = Robolectric.buildActivity(EmergencyTaskActivity.class,
                new Intent().putExtra("chengdu", "紧急")).setup().get();
        final ListView list = (ListView) urgent.findViewById(R.id.emergency_task_list);
        // The rows come from a server reply. Asking the adapter for row 0 builds that row without
        // laying out the list.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.emergency_task_list_item_tv1)).getText().toString());
        return ((TextView) row.findViewById(R.id.emergency_task_list_item_tv4)).getText().toString();
    }

    private static ListView page(TaskListActivity activity, LinearLayout page) {
        // The list is the page layout's fifth child (index 4), so this lookup depends on the child
        // order in that layout.
        return (ListView) page.getChildAt(4);
    }

    /** The login sets the user's JPush tag: leave none behind for later tests. */
    @org.junit.After
    public void tearDown() {
        // Setting an empty tag set replaces whatever tags the login set for the account.
        cn.jpush.android.api.JPushInterface.setTags(RuntimeEnvironment.getApplication(), new java.util.HashSet<String>(), null);
    }

    @Test
    public void leaderAssignsRangerFinishes() throws Exception {
        // Signs in through the login flow as the leader account, which the form then shows as the
        // responsible person.
        MainTabsTest.login("lina");
        TaskDeliveryActivity delivery = Robolectric.buildActivity(TaskDeliveryActivity.class).setup().get();
        assertEquals("负责人：我（李娜）", ((TextView) delivery.findViewById(R.id.task_delivery_fuzeren)).getText().toString());
        pick(delivery, delivery.findViewById(R.id.task_delivery_canyuren), "王强");
        assertEquals("参与人：\n王强", ((TextView) delivery.findViewById(R.id.task_delivery_canyuren_tv)).getText().toString());
        // Picking the same person again leaves the participant text as it was and raises the
        // already-chosen toast instead.
        pick(delivery, delivery.findViewById(R.id.task_delivery_canyuren), "王强");
        assertEquals("此人已选，请选择其他人员", ShadowToast.getTextOfLatestToast());

        final String title = "清理防火道" + System.nanoTime();
        ((EditText) delivery.findViewById(R.id.task_delivery_title)).setText(title);
        ((EditText) delivery.findViewById(R.id.task_delivery_desc)).setText("清理东山防火道的枯枝");
        ((Spinner) delivery.findViewById(R.id.task_delivery_jinji_spinner)).setSelection(0);
        ((Spinner) delivery.findViewById(R.id.task_delivery_shijian_spinner)).setSelection(1);
        // The right menu item submits. The screen finishes only after the server accepts, which
        // the wait below depends on.
        delivery.findViewById(R.id.common_right_menu).performClick();
        TestSupport.waitFor(delivery::isFinishing);
        assertEquals("任务下发成功", ShadowToast.getTextOfLatestToast());

        // the ranger's urgent tasks and own tasks
        TestSupport.signIn(3, "wangqiang", "王强", "下属");
        // Before the task is finished, the urgent list shows it as not yet handled.
        assertEquals("未处理", urgentStatus(title));
        final TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // arrayList1 backs the first page of open tasks. Waiting on it, rather than on the view,
        // confirms that the reply was parsed.
        TestSupport.waitFor(() -> tasks.arrayList1.size() > 0);
        ListView open = page(tasks, tasks.page1);
        View row = open.getAdapter().getView(0, null, open);
        assertEquals(title, ((TextView) row.findViewById(R.id.list_item12_tv1)).getText().toString());
        assertEquals("进行中", ((TextView) row.findViewById(R.id.list_item12_tv2)).getText().toString());
        // Urgency index 0 and time index 1, chosen on the form, come back here as the time text
        // with the level in brackets, under the creator's name.
        assertEquals("负责人：李娜\n三天内[紧急]", ((TextView) row.findViewById(R.id.list_item12_tv3)).getText().toString());

        open.performItemClick(row, 0, 0);
        // The detail screen is started for a result, so the list can reload when it returns.
        Intent detailIntent = shadowOf(tasks).getNextStartedActivityForResult().intent;
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, detailIntent).setup().get();
        assertEquals(title, ((TextView) detail.findViewById(R.id.task_detail_title)).getText().toString());
        assertEquals("王强", ((TextView) detail.findViewById(R.id.task_detail_person3)).getText().toString());
        detail.findViewById(R.id.task_detail_finish).performClick();
        // Finishing asks for confirmation. The dialog's positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // Returning RESULT_OK to the list triggers its reload. The task must then head arrayList2,
        // the finished page, and no longer appear in arrayList1.
        shadowOf(tasks).receiveResult(detailIntent, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> tasks.arrayList2.size() > 0 && title.equals(tasks.arrayList2.get(0).get("title")));
        for (int i = 0; i < tasks.arrayList1.size(); i++) {
            assertTrue(!title.equals(tasks.arrayList1.get(i).get("title")));
        }
        // The second page's third child is hidden once that page has rows.
        assertEquals(View.GONE, tasks.page2.getChildAt(2).getVisibility());
        // The same task now shows the handled status in the urgent list.
        assertEquals("已处理", urgentStatus(title));
    }

    @Test
    public void taskListReloadsThatFailKeepTheListInStep() throws Exception {
        // The shared helper assigns a normal-level task to the ranger account, so the open page
        // has a row to click.
        EmergencyTaskActivityTest.assign("巡护" + System.nanoTime(), "内容", "一般", "3", "wangqiang");
        TestSupport.signIn(3, "wangqiang", "王强", "下属");
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        final ListView open = page(tasks, tasks.page1);
        TestSupport.waitFor(() -> open.getCount() > 0);
        open.performItemClick(null, 0, 0);
        Intent detail = shadowOf(tasks).getNextStartedActivityForResult().intent;
        try {
            // after a task is finished the reload has a whole task and one without its creator
            TestSupport.server().route("/ycyj/app/task/show.shtml", request -> "[{\"taskid\":1,\"title\":\"甲\",\"content\":\"\","
                    + "\"createman\":\"李娜\",\"timeStr\":\"一天内\",\"level\":\"一般\",\"status\":\"进行中\"},{\"taskid\":2,\"title\":\"乙\"}]");
            // This reload returns one complete task and one without its creator and other fields.
            // The failure toast appears, but the list holds exactly the one complete task.
            shadowOf(tasks).receiveResult(detail, Activity.RESULT_OK, new Intent());
            TestSupport.waitFor(() -> "获取任务列表失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, open.getCount());

            // the next reload fails: the cleared list shows no rows
            StubServer.stop();
            // Clears the earlier toast so the wait below can only match the second failure.
            ShadowToast.reset();
            shadowOf(tasks).receiveResult(detail, Activity.RESULT_OK, new Intent());
            TestSupport.waitFor(() -> "获取任务列表失败".equals(ShadowToast.getTextOfLatestToast()));
            // The failed request leaves the list empty rather than keeping the row from the
            // previous reload.
            assertEquals(0, open.getCount());
        } finally {
            StubServer.stop();
            TestSupport.server();
        }
    }

    @Test
    public void emptyOrUnreadablePeopleRepliesAreShown() throws Exception {
        TestSupport.signIn(2, "lina", "李娜", "领导");
        // The one-element array lets the lambdas read the list of each newly built screen. A local
        // variable captured by a lambda must be effectively final.
        final ExpandableListView[] people = new ExpandableListView[1];
        people[0] = (ExpandableListView) Robolectric.buildActivity(SelectPersonActivity.class).setup().get().findViewById(R.id.select_person_exlv);
        // With the default data, the picker shows four rows.
        TestSupport.waitFor(() -> people[0].getCount() == 4);
        try {
            // An empty people list is a valid reply. It leaves one row, and the saved
            // "selectPerson" cache is overwritten, so it no longer names the ranger's login.
            TestSupport.server().route("/app/task/toAdd.shtml", request -> "{\"polices\":[]}");
            people[0] = (ExpandableListView) Robolectric.buildActivity(SelectPersonActivity.class).setup().get().findViewById(R.id.select_person_exlv);
            TestSupport.waitFor(() -> people[0].getCount() == 1);
            assertTrue(!((String) SPUtils.get(RuntimeEnvironment.getApplication(), "selectPerson", "")).contains("wangqiang"));

            // A reply without the people key is unreadable and gives the fetch failure toast.
            TestSupport.server().route("/app/task/toAdd.shtml", request -> "{}");
            Robolectric.buildActivity(SelectPersonActivity.class).setup();
            TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.stop();
            TestSupport.server();
        }
    }

    @Test
    public void assignFormRefusesIncompleteInput() throws Exception {
        TestSupport.signIn(2, "lina", "李娜", "领导");
        TaskDeliveryActivity delivery = Robolectric.buildActivity(TaskDeliveryActivity.class).setup().get();
        View submit = delivery.findViewById(R.id.common_right_menu);
        // The checks run in order: title, description, then participant. Each click stops at the
        // first missing field and shows its toast.
        submit.performClick();
        assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());
        ((EditText) delivery.findViewById(R.id.task_delivery_title)).setText("标题");
        submit.performClick();
        assertEquals("请输入任务描述", ShadowToast.getTextOfLatestToast());
        ((EditText) delivery.findViewById(R.id.task_delivery_desc)).setText("描述");
        submit.performClick();
        assertEquals("请选择参与人", ShadowToast.getTextOfLatestToast());
        // No submit happens while a field is missing, so the form stays open.
        assertTrue(!delivery.isFinishing());
    }

    @Test
    public void serverDownShowsFailures() throws Exception {
        TestSupport.signIn(2, "lina", "李娜", "领导");
        TaskDeliveryActivity delivery = Robolectric.buildActivity(TaskDeliveryActivity.class).setup().get();
        pick(delivery, delivery.findViewById(R.id.task_delivery_canyuren), "张伟");
        ((EditText) delivery.findViewById(R.id.task_delivery_title)).setText("标题");
        ((EditText) delivery.findViewById(R.id.task_delivery_desc)).setText("描述");
        // From here on nothing answers, so every request below fails.
        StubServer.stop();
        try {
            delivery.findViewById(R.id.common_right_menu).performClick();
            TestSupport.waitFor(() -> "任务下发失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!delivery.isFinishing());

            // the picker still shows the people it got last time, and says the refresh failed
            SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
            // The cache from the earlier pick still names the ranger. The picker shows its four
            // rows from it, then reports that the refresh failed.
            assertTrue(((String) SPUtils.get(RuntimeEnvironment.getApplication(), "selectPerson", "")).contains("wangqiang"));
            assertEquals(4, ((ExpandableListView) select.findViewById(R.id.select_person_exlv)).getCount());
            TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));

            TestSupport.signIn(3, "wangqiang", "王强", "下属");
            TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
            TestSupport.waitFor(() -> "获取任务列表失败".equals(ShadowToast.getTextOfLatestToast()));
            // The first page's third child becomes visible when the task list cannot be loaded.
            assertEquals(View.VISIBLE, tasks.page1.getChildAt(2).getVisibility());

            // The detail screen is built from a hand-made map with the task id, title and an open
            // status, so no list request is needed to reach the finish button.
            HashMap<String, String> task = new HashMap<String, String>();
            task.put("taskid", "1");
            task.put("title", "标题");
            task.put("status", "进行中");
            TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                    new Intent().putExtra("data", task)).setup().get();
            detail.findViewById(R.id.task_detail_finish).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
            TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
            // A failed finish leaves the detail screen open.
            assertTrue(!detail.isFinishing());
        } finally {
            TestSupport.server();
        }
    }
}
