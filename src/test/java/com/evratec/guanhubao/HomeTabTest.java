/*
 * Exercises the home screens against the stub server. One part covers the ranger home's one-key
 * alarm, which dials a number and reports it to the server, and its rotating headlines. Two other
 * home fragments are hosted in a bare FragmentActivity and are shown to open their screens, server
 * news and contacts. The alarm helpers count the server's recorded alarms before clicking, so each
 * call checks only its own report. alarmUnreported briefly stops the server and restarts it in a
 * finally block.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextSwitcher;

import com.evratec.guanhubao.fragments.Tab1Fragment_;
import com.evratec.guanhubao.fragments.Tab1Fragment_xjt;
import com.evratec.guanhubao.model.ContactCategory;
import com.evratec.guanhubao.utils.ContactsLoader;
import com.evratec.guanhubao.utils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stub.server.ContactRoutes;
import stub.server.StubServer;

/** The home tab's alarm and headlines, and the two other home tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // Pending pushes left by the alarms here would otherwise reach the users in later tests,
        // such as the messages tab tests.
        MessagesTabTest.drainPushes();
        // Login sets this user's JPush tag: leave none behind for later tests.
        cn.jpush.android.api.JPushInterface.setTags(org.robolectric.RuntimeEnvironment.getApplication(), new java.util.HashSet<String>(), null);
    }

    /** Confirms the alarm dialog; returns the number dialed once the server has the report. */
    private static String alarm(FragmentActivity activity, GridView grid, int position) throws Exception {
        // The alarm list on the server keeps reports from earlier calls. Remembering its size lets
        // the wait below notice this call's report.
        final int before = ContactRoutes.alarms.size();
        grid.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A confirmation dialog may or may not appear. When it does, the positive button is
        // pressed and the main looper is idled so the work posted by the click runs and the dial
        // intent is started.
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The report is sent in the background, so the test waits until the server has recorded
        // it.
        TestSupport.waitFor(() -> ContactRoutes.alarms.size() > before);
        JSONObject report = ContactRoutes.alarms.get(ContactRoutes.alarms.size() - 1);
        assertEquals("-1,-1", report.getString("location"));
        // The reported number must match the one in the dial URI. For example, tel:110 has the
        // scheme-specific part "110".
        assertEquals(dial.getData().getSchemeSpecificPart(), report.getString("tophone"));
        return report.getString("tophone");
    }

    /** With the server down the alarm still dials, and says that its report failed. */
    private static void alarmUnreported(FragmentActivity activity, GridView grid, int position) throws Exception {
        // With the server stopped the report cannot be delivered, yet the dial intent is still
        // expected first, followed by the failure toast.
        StubServer.stop();
        try {
            grid.performItemClick(null, position, position);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
            TestSupport.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is restarted even when an assertion fails, so later steps and tests still
            // have it.
            TestSupport.server();
        }
    }

    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously. The idle then runs anything the fragment
        // posted while it started.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theAlarmDialsTheUsersEmergencyNumberOr119AndReportsIt() throws Exception {
        MainActivity main = MainTabsTest.login("zhangwei");
        // Item 8 is the alarm item, whose label MainTabsTest checks. This user's emergency number
        // is 110.
        assertEquals("110", alarm(main, (GridView) main.findViewById(R.id.main_menu), 8));

        ((MyApplication) main.getApplication()).setEmergencyPhoneNumber("");
        // After the stored number is cleared, a freshly launched MainActivity falls back to 119.
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("119", alarm(main, (GridView) main.findViewById(R.id.main_menu), 8));
        alarmUnreported(main, (GridView) main.findViewById(R.id.main_menu), 8);
    }

    @Test
    public void theHeadlinesTakeTurnsAndOpenTheirArticles() throws Exception {
        MainActivity main = MainTabsTest.login("zhangwei");
        TextSwitcher headline = (TextSwitcher) main.findViewById(R.id.toutiao1);
        assertEquals("移动4G无人机助电力巡林", ((TextView) headline.getCurrentView()).getText().toString());
        // Moving the main looper on by 2300 ms is enough for the switcher to show the next
        // headline.
        ShadowLooper.idleMainLooper(2300, TimeUnit.MILLISECONDS);
        assertEquals("4G通信渗入消防领域", ((TextView) headline.getCurrentView()).getText().toString());
        main.findViewById(R.id.toutiao2).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://m.chinairn.com/news/20161207/104056140.shtml", article.getStringExtra("url"));
    }

    @Test
    public void theVillageHomeShowsTheMenuOfTheStatusAndTheServersNews() throws Exception {
        TestSupport.signIn(2, "lina", "李娜", "领导");
        FragmentActivity host = show(new Tab1Fragment_());
        GridView menu = (GridView) host.findViewById(R.id.tab1_gv);
        // A user signed in with this status sees five menu items, and item 4 opens the task
        // delivery screen.
        assertEquals(5, menu.getAdapter().getCount());
        menu.performItemClick(null, 4, 4);
        assertEquals(".TaskDeliveryActivity", shadowOf(host).getNextStartedActivity().getComponent().getShortClassName());

        final ListView news = (ListView) host.findViewById(R.id.tab1_lv);
        // The news list is filled from the server asynchronously.
        TestSupport.waitFor(() -> news.getAdapter().getCount() > 0);
        news.performItemClick(null, 0, 0);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.getString(R.string.server_url) + "/user/app/respDetail.shtml?respId=1", page.getStringExtra("url"));
        // the server serves that article's page
        String html = new java.util.Scanner(new java.net.URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("村级护林员冬季巡护工作要求") && html.contains("做到每日巡山"));
    }

    @Test
    public void theThreeGridHomeOpensItsScreens() throws Exception {
        TestSupport.signIn(3, "wangqiang", "王强", "下属");
        final FragmentActivity host = show(new Tab1Fragment_xjt());
        GridView first = (GridView) host.findViewById(R.id.tab1_gv1);
        GridView second = (GridView) host.findViewById(R.id.tab1_gv2);
        // The third grid holds six items. In the first grid, item 1 opens urgent tasks and item 3
        // is the alarm.
        assertEquals(6, ((GridView) host.findViewById(R.id.tab1_gv3)).getAdapter().getCount());
        first.performItemClick(null, 1, 1);
        Intent urgent = shadowOf(host).getNextStartedActivity();
        assertEquals(".EmergencyTaskActivity", urgent.getComponent().getShortClassName());
        assertEquals("紧急", urgent.getStringExtra("chengdu"));
        assertEquals("110", alarm(host, first, 3));
        alarmUnreported(host, first, 3);

        ((MyApplication) host.getApplication()).getmDbManager().delete(ContactCategory.class);
        SPUtils.put(host, "groupadded", false);
        ContactsLoader.load(host, "123456");
        TestSupport.waitFor(() -> (Boolean) SPUtils.get(host, "groupadded", false));
        second.performItemClick(null, 1, 1);
        Intent book = shadowOf(host).getNextStartedActivity();
        assertEquals(".ContactsActivity", book.getComponent().getShortClassName());
        // The contacts screen is built from the intent the grid started, so it receives the same
        // extras.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, book).setup().get();
        ExpandableListAdapter groups = ((ExpandableListView) contacts.findViewById(R.id.list_view_customizer)).getExpandableListAdapter();
        assertEquals("东城村", groups.getGroup(0));
        assertEquals("张伟", groups.getChild(0, 0));
        // the groups are open under the guide
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.tab3_yindao).getVisibility());
        assertTrue(((ExpandableListView) contacts.findViewById(R.id.list_view_customizer)).isGroupExpanded(0));
        contacts.findViewById(R.id.tab3_groupchat).performClick();
        Intent group = shadowOf(contacts).getNextStartedActivity();
        // The group chat button starts an intent that carries the group id and app key read here.
        assertEquals(22959063L, group.getLongExtra("groupId", 0));
        assertEquals("YOUR_JMESSAGE_APP_KEY", group.getStringExtra("targetAppKey"));
    }
}
