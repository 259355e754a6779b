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
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

/** Pushes from the server reach MyJpushReceiver through the JPush stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        JPushInterface.init(app);
    }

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

    private long saved(String content) throws Exception {
        return ((MyApplication) app).getmDbManager().selector(com.evratec.guanhubao.model.Notification.class)
                .where("content", "=", content).count();
    }

    @Test
    public void pushedTaskIsSavedAndOpensItsDetail() throws Exception {
        signIn(3, "wangqiang", "王强", "下属");
        final String title = "扑救山火" + System.nanoTime();
        EmergencyTaskActivityTest.assign(title, "西坡起火，马上到场", "紧急", "3", "wangqiang");
        TestSupport.waitFor(() -> saved(title) == 1);

        Notification shown = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                shown = n;
            }
        }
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
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_finish).getVisibility());
    }

    @Test
    public void openedPushWithoutItsFieldsOpensNothing() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"title\":\"只有标题\"}"));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leaderPushesAMessageToPickedPeople() throws Exception {
        signIn(2, "lina", "李娜", "领导");
        JpushDevileryActivity push = Robolectric.buildActivity(JpushDevileryActivity.class).setup().get();
        push.findViewById(R.id.common_right_menu).performClick();
        assertEquals("请输入推送标题", ShadowToast.getTextOfLatestToast());
        final String title = "明早集合" + System.nanoTime();
        ((EditText) push.findViewById(R.id.jpush_delivery_title)).setText(title);
        ((EditText) push.findViewById(R.id.jpush_delivery_content)).setText("七点在林场门口集合");
        push.findViewById(R.id.common_right_menu).performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        TaskAssignTest.pick(push, push.findViewById(R.id.jpush_delivery_receiver), "张伟");
        push.findViewById(R.id.common_right_menu).performClick();
        TestSupport.waitFor(push::isFinishing);
        assertEquals("推送成功", ShadowToast.getTextOfLatestToast());

        // 张伟's device
        signIn(1, "zhangwei", "张伟", "0");
        TestSupport.waitFor(() -> saved(title) == 1);
    }
}
