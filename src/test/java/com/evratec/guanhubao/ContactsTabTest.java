package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.fragments.Tab3Fragment;
import com.evratec.guanhubao.model.ContactCategory;
import com.evratec.guanhubao.utils.ContactsLoader;
import com.evratec.guanhubao.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;
import io.jchat.android.chatting.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    FragmentActivity host;
    ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Every test starts signed in as user 1, zhangwei.
        open(1, "zhangwei", "张伟");
    }

    /** Logs the user in as LoginActivity does and shows the contacts tab. */
    private void open(int userid, String loginname, String name) throws Exception {
        TestSupport.signIn(userid, loginname, name, "0");
        // Cleared first so that the wait below sees the flag set by this load, not one left by an
        // earlier test.
        SPUtils.put(RuntimeEnvironment.getApplication(), "groupadded", false);
        // xUtils keeps its database open across tests: start from the server's contacts.
        ((MyApplication) RuntimeEnvironment.getApplication()).getmDbManager().delete(ContactCategory.class);
        ContactsLoader.load(RuntimeEnvironment.getApplication(), "123456");
        TestSupport.waitFor(() -> (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "groupadded", false));
        host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab3Fragment()).commitNow();
        list = (ExpandableListView) host.findViewById(R.id.list_view_customizer);
    }

    /**
     * Format: each group, then ":" and its children each ending in "," only if it has any, then
     * ";". An empty group reads "护林队;".
     */
    private String rows() {
        // Runs posted adapter updates before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            text.append(list.getExpandableListAdapter().getGroup(g)).append(list.getExpandableListAdapter().getChildrenCount(g) > 0 ? ":" : "");
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                text.append(list.getExpandableListAdapter().getChild(g, c)).append(",");
            }
            text.append(";");
        }
        return text.toString();
    }

    private View row(int flat) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getChildAt indexes visible rows only, so the flat position is shifted by the first
        // visible one.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private void touch(int action, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        // Touches the row's vertical middle, 20 px in from the list's right edge.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, list.getWidth() - 20, y, 0));
    }

    @Test
    public void aContactDraggedOntoAnotherGroupMovesThere() throws Exception {
        assertEquals("东城村:李娜,;西河村:王强,;", rows());
        // the groups are open while the guide shows
        assertEquals(View.VISIBLE, host.findViewById(R.id.tab3_yindao).getVisibility());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        list.expandGroup(0);
        list.expandGroup(1);
        // With both groups open the flat rows are 0 东城村, 1 李娜, 2 西河村, 3 王强.
        View wangqiang = row(3);
        View dongcheng = row(0);
        touch(MotionEvent.ACTION_DOWN, wangqiang);
        touch(MotionEvent.ACTION_MOVE, dongcheng);
        touch(MotionEvent.ACTION_UP, dongcheng);
        // A group emptied by the drag is no longer listed.
        assertEquals("东城村:李娜,王强,;", rows());
    }

    @Test
    public void searchFiltersByNicknameAndAnUnknownNameShowsNoGroup() throws Exception {
        EditText search = (EditText) host.findViewById(R.id.tab3_edit);
        search.setText("王");
        // Only groups with a matching child remain, and they are shown open.
        assertEquals("西河村:王强,;", rows());
        assertEquals(true, list.isGroupExpanded(0));
        search.setText("赵");
        // With no match no group is listed at all, not even an empty one.
        assertEquals("", rows());
        host.findViewById(R.id.tab3_edit_search_delete).performClick();
        assertEquals("东城村:李娜,;西河村:王强,;", rows());
    }

    @Test
    public void aNameSearchedFromZhuanwangOpensTheContactsFilteredByIt() throws Exception {
        ZhuanwangActivity zhuanwang = Robolectric.setupActivity(ZhuanwangActivity.class);
        ((EditText) zhuanwang.findViewById(R.id.zhuanwang_name)).setText("王");
        zhuanwang.findViewById(R.id.zhuanwang_search).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(zhuanwang).getNextStartedActivity()).setup().get();
        assertEquals("王", ((EditText) contacts.findViewById(R.id.tab3_edit)).getText().toString());
        list = (ExpandableListView) contacts.findViewById(R.id.list_view_customizer);
        assertEquals("西河村:王强,;", rows());
    }

    private void addGroup(String name) {
        host.findViewById(R.id.common_right_menu).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void anAddedEmptyGroupShowsAndTakesADroppedContact() throws Exception {
        // with the guide dismissed, the rebuilt list's groups are closed
        host.findViewById(R.id.tab3_yindao).performClick();
        addGroup("护林队");
        assertEquals("东城村:李娜,;西河村:王强,;护林队;", rows());
        addGroup("东城村");
        // A duplicate name only shows the toast. The list keeps its three groups.
        assertEquals("群组已存在", ShadowToast.getTextOfLatestToast());
        list.expandGroup(1);
        // Only group 1 is open: 0 东城村, 1 西河村, 2 王强, 3 护林队.
        View wangqiang = row(2);
        View team = row(3);
        touch(MotionEvent.ACTION_DOWN, wangqiang);
        // No move event comes between: a down and an up on another row are enough to drop.
        touch(MotionEvent.ACTION_UP, team);
        assertEquals("东城村:李娜,;护林队:王强,;", rows());
    }

    private ChatActivity chatWith(int flat) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Every group is opened so that flat positions count every child.
            list.expandGroup(g);
        }
        list.performItemClick(row(flat), flat, 0);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String lines(ChatActivity chat) {
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            text.append(messages.getAdapter().getItem(i)).append("|");
        }
        return text.toString();
    }

    @Test
    public void aTextSentToAContactReachesThatContactsChat() throws Exception {
        // nanoTime keeps the text distinct from messages sent in other runs.
        String text = "明早七点集合 " + System.nanoTime();
        ChatActivity chat = chatWith(3);
        assertEquals("王强", ((TextView) chat.findViewById(R.id.common_title_tv)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("我：" + text + "|", lines(chat));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

        // Signed in as the receiver, whose list now holds the sender in 东城村.
        open(3, "wangqiang", "王强");
        assertEquals("东城村:张伟,李娜,;", rows());
        // Flat row 1 is 张伟. The message shows under the chat title 张伟, not the user name zhangwei.
        assertEquals("张伟：" + text + "|", lines(chatWith(1)));
    }

    @Test
    public void theGroupChatIsSharedAndNeedsAChatLogin() throws Exception {
        String text = "集合 " + System.nanoTime();
        host.findViewById(R.id.tab3_groupchat).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        // endsWith, since the group chat keeps earlier messages.
        assertTrue(lines(chat).endsWith("我：" + text + "|"));

        open(2, "lina", "李娜");
        host.findViewById(R.id.tab3_groupchat).performClick();
        Intent group = shadowOf(host).getNextStartedActivity();
        // In the group chat the other sender keeps their chat user name instead of a title.
        assertTrue(lines(Robolectric.buildActivity(ChatActivity.class, group).setup().get()).endsWith("cjtuser1：" + text + "|"));

        JMessageClient.logout();
        // The same intent reused after logout must close the chat with the not-logged-in toast.
        chat = Robolectric.buildActivity(ChatActivity.class, group).setup().get();
        assertTrue(chat.isFinishing());
        assertEquals(chat.getString(R.string.chat_not_logged_in), ShadowToast.getTextOfLatestToast());
    }
}
