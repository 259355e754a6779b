/*
 * Checks that pushes delivered through JPush are stored as News rows in the local database and
 * shown on the messages tab's two pages. The task page holds alarms and the system page holds
 * pushes sent by a leader. setUp and tearDown empty both the stored rows and the server's pending
 * pushes for the test users, because both outlive a single test. A message is produced by posting
 * to the server as another user, and the test waits for the row before hosting Tab2Fragment. shown
 * switches the pager with a radio button and returns the list on the page in view.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.fragments.Tab2Fragment;
import com.evratec.guanhubao.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The messages tab shows the JPush custom messages that the server has for the user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /**
     * app is the Robolectric application, and host is the activity that show creates for
     * Tab2Fragment.
     */
    Application app;
    FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        // xUtils keeps its database open across tests: start with no messages.
        ((MyApplication) app).getmDbManager().delete(News.class);
        // Pending pushes are drained before JPush starts, so none left by earlier tests arrive in
        // this one.
        drainPushes();
        JPushInterface.init(app);
        // The client is tagged with the user's login name so pushes addressed to that tag reach
        // it.
        JPushInterface.setTags(app, Collections.singleton("zhangwei"), null);
    }

    @After
    public void tearDown() throws Exception {
        // Pushes stop first, so the drain that follows leaves nothing for a later test to receive.
        JPushInterface.stopPush(app);
        drainPushes();
    }

    /** Takes the pushes still waiting on the server for the data file's users, so no later test gets them. */
    static void drainPushes() throws Exception {
        // Pulling for the three test users' tags takes their pending pushes off the server. Only
        // the 200 status is checked, and the body is not read.
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_url) + "/jpush/pull?tags=zhangwei,lina,wangqiang").openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private void show() {
        host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab2Fragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the page that the title bar's radio button (1: 任务通知, 2: 系统通知) turns to. */
    private ListView shown(int radio) {
        // The click switches pages, and the idle lets the pager finish moving. The pager keeps
        // neighbouring pages as children side by side, so the page in view is the child whose left
        // edge is currentItem times the pager width, for example 480 for item 1 at a width of 480.
        // If no child matches, null is returned.
        host.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.findViewById(R.id.tab2_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.tab2_page1_lv);
            }
        }
        return null;
    }

    /** Another user's device posts a form to the server. */
    static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_url) + path).openConnection();
        // setDoOutput makes the request a POST, and the form body is written as UTF-8.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private long news() throws Exception {
        // Every received push is stored as one News row, so this count is the number of messages
        // that have arrived.
        return ((MyApplication) app).getmDbManager().selector(News.class).count();
    }

    @Test
    public void withNoMessagesBothPagesShowTheirEmptyState() throws Exception {
        show();
        for (int radio : new int[]{R.id.common_radio1, R.id.common_radio2}) {
            ListView list = shown(radio);
            assertEquals(0, list.getAdapter().getCount());
            // The first child of the list's parent is the empty-state view, which shows when the
            // list has no rows.
            assertEquals(View.VISIBLE, ((LinearLayout) list.getParent()).getChildAt(0).getVisibility());
        }
    }

    @Test
    public void anotherUsersAlarmArrivesAsATaskMessageThatIsReadOnTap() throws Exception {
        // An alarm saved as user 2 is pushed to the other users. The wait ends once it is stored
        // here as a message.
        post("/app/alarm/save.shtml", "policeid=2&tophone=119&location=116.4,39.9");
        TestSupport.waitFor(() -> news() == 1);
        show();
        // Alarms land on the task page, so the system page stays empty.
        assertEquals(0, shown(R.id.common_radio2).getAdapter().getCount());
        ListView tasks = shown(R.id.common_radio1);
        assertEquals(1, tasks.getAdapter().getCount());
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("紧急求救", ((TextView) row.findViewById(R.id.list_item11_tv1)).getText().toString());
        assertEquals("李娜", ((TextView) row.findViewById(R.id.list_item11_tv4)).getText().toString());
        // The state marker is visible while the message is unread, and tapping the row sets its
        // stored state to 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item11_state).getVisibility());

        tasks.performItemClick(row, 0, 0);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("紧急求救", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("content").contains("李娜发出一键报警，电话 119，位置（经度,纬度）116.4,39.9"));
        assertEquals(1, ((MyApplication) app).getmDbManager().findFirst(News.class).getState());
    }

    @Test
    public void aLeadersMessagePushArrivesAsASystemMessageThatOpensOnTap() throws Exception {
        TestSupport.signIn(2, "lina", "李娜", "领导");
        JpushDevileryActivity push = Robolectric.buildActivity(JpushDevileryActivity.class).setup().get();
        push.findViewById(R.id.common_right_menu).performClick();
        // Submitting without a title is refused first. After the title and content are filled, the
        // missing receiver is refused next.
        assertEquals("请输入推送标题", ShadowToast.getTextOfLatestToast());
        ((EditText) push.findViewById(R.id.jpush_delivery_title)).setText("明早集合");
        ((EditText) push.findViewById(R.id.jpush_delivery_content)).setText("七点在林场门口集合");
        push.findViewById(R.id.common_right_menu).performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        TaskAssignTest.pick(push, push.findViewById(R.id.jpush_delivery_receiver), "张伟");
        push.findViewById(R.id.common_right_menu).performClick();
        // The push screen closes only when the send succeeds, and the success toast confirms it.
        TestSupport.waitFor(push::isFinishing);
        assertEquals("推送成功", ShadowToast.getTextOfLatestToast());

        // 张伟's device
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        TestSupport.waitFor(() -> news() == 1);
        show();
        // A leader's push lands on the system page, so the task page stays empty.
        assertEquals(0, shown(R.id.common_radio1).getAdapter().getCount());
        ListView system = shown(R.id.common_radio2);
        assertEquals(1, system.getAdapter().getCount());
        View row = system.getAdapter().getView(0, null, system);
        assertEquals("明早集合", ((TextView) row.findViewById(R.id.list_item11_tv1)).getText().toString());
        assertEquals("李娜", ((TextView) row.findViewById(R.id.list_item11_tv4)).getText().toString());
        system.performItemClick(row, 0, 0);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertTrue(page.getStringExtra("content").contains("七点在林场门口集合"));
        assertEquals(1, ((MyApplication) app).getmDbManager().findFirst(News.class).getState());
    }
}
