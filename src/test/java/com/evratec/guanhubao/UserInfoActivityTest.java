package com.evratec.guanhubao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * A callback that ignores its result, for chat logins whose outcome these tests do not check.
     */
    static final BasicCallback IGNORE = new BasicCallback() {
        @Override
        public void gotResult(int code, String message) {
        }
    };

    @Test
    public void newHeadPhotoIsUploadedBroadcastAndServedBack() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.signIn(2, "lina", "李娜", "领导");
        JMessageClient.login("lina", "123456", IGNORE);
        // The name shown comes from the user set by TestSupport.signIn.
        final UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
        assertEquals("李娜", ((TextView) activity.findViewById(R.id.user_info_name)).getText().toString());
        final String[] userinfo = new String[1];
        // The receiver keeps the "userinfo" extra of the update broadcast. The wait below ends
        // once it arrives.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userinfo[0] = intent.getStringExtra("userinfo");
            }
        }, new IntentFilter("com.evratec.zghc.update_userinfo"));

        // a picked image that its provider has no row for is refused
        activity.findViewById(R.id.user_info_head_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(1).performClick();
        SignTest.answerWithoutFile(activity);

        activity.findViewById(R.id.user_info_head_layout).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content);
        sheet.getChildAt(1).performClick();
        File picture = new File(activity.getCacheDir(), "head.jpg");
        Files.write(picture.toPath(), new byte[]{7, 8, 9});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> userinfo[0] != null);

        // the profile tab keeps the head from the first "/" after the server's context path on
        String head = new JSONObject(userinfo[0]).getJSONObject("user").getString("head");
        // The search starts at index 3. For a head of "/abc/upload/a.jpg", it finds the "/" at
        // index 4 and keeps "/upload/a.jpg".
        String kept = head.substring(head.indexOf("/", 3));
        assertEquals(server.users.get(2).getString("head"), kept);
        byte[] photo = Files.readAllBytes(picture.toPath());
        // The chat profile's avatar is set to the same picked file.
        assertEquals(picture, JMessageClient.getMyInfo().getAvatarFile());
        JMessageClient.logout();
        File served = new File(activity.getCacheDir(), "served.jpg");
        // Downloads from the server base plus the kept path. The bytes must match the uploaded
        // file exactly.
        try (InputStream in = new URL(Apis.server() + kept).openStream()) {
            Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(photo, Files.readAllBytes(served.toPath()));
    }

    @Test
    public void logoutEndsPushAndChatForgetsTheLoginAndOpensLogin() throws Exception {
        TestSupport.server();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        JPushInterface.init(app);
        JMessageClient.login("zhangwei", "123456", IGNORE);
        UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
        // The logout button must finish the screen and start LoginActivity.
        activity.findViewById(R.id.do_logout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(JPushInterface.isPushStopped(app));
        assertNull(JMessageClient.getMyInfo());
        // The user id is reset to -1 both in the application and in the saved preferences.
        assertEquals(-1, app.getUserid());
        assertEquals(-1, SPUtils.get(app, "userid", 0));

        // the next user's login on this device gets the tasks pushed to them
        MainTabsTest.login("lina");
        // The unique title means exactly one stored notification can match.
        final String title = "巡查北坡" + System.nanoTime();
        EmergencyTaskActivityTest.assign(title, "查看火情", "紧急", "2", "lina");
        // The push arrives asynchronously, so the test waits until the app's database holds one
        // Notification whose content is the title.
        TestSupport.waitFor(() -> app.getmDbManager().selector(com.evratec.guanhubao.model.Notification.class)
                .where("content", "=", title).count() == 1);
    }

    @org.junit.After
    public void tearDown() {
        // An empty tag set and a stopped push leave later tests with no tags and push off.
        JPushInterface.setTags(RuntimeEnvironment.getApplication(), java.util.Collections.<String>emptySet(), null);
        JPushInterface.stopPush(RuntimeEnvironment.getApplication());
    }
}
