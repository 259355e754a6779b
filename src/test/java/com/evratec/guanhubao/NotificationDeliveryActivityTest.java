/*
 * Exercises the notification-sending screen under Robolectric. The first test signs in, feeds a
 * GPS fix and submits an empty form. It then picks a receiver, adds a photo, fills title and
 * content, and submits again. The second test checks a picture answer that brings no file, and the
 * content field at its length limit.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class NotificationDeliveryActivityTest {

    /**
     * Runs the whole sending path in order. The first submit must happen while title, content and
     * receiver are still empty.
     */
    @Test
    public void noticeWithReceiverPhotoAndLocation() throws Exception {
        TestSupport.server();
        TestSupport.signIn(2, "lina", "李娜", "领导");
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        final NotificationDeliveryActivity activity = Robolectric.buildActivity(NotificationDeliveryActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix goes through the shadow LocationManager, so it reaches any listener the app
        // registered for GPS.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the screen's location line gets the app's fixes
        assertTrue(app.locTextView == activity.findViewById(R.id.sign_loc2));
        // Waits until the app's stored location holds this exact fix, so the submit below comes
        // after it has arrived.
        TestSupport.waitFor(() -> app.bdLocation != null && app.bdLocation.getLatitude() == 39.9);

        View submit = activity.findViewById(R.id.common_right_menu);
        // With nothing filled in, submit is refused with the 请输入完整 toast; the same button is
        // clicked again at the end.
        submit.performClick();
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());

        // Picking 王强 as receiver shows his name as a toast.
        TaskAssignTest.pick(activity, activity.findViewById(R.id.notification_delivery_receiver), "王强");
        assertEquals("王强", ShadowToast.getTextOfLatestToast());

        // The add-image button opens an action sheet. Its first entry is taken here and answered
        // with a photo by TestSupport.takePhoto.
        activity.findViewById(R.id.feed_back_add_img).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(0).performClick();
        TestSupport.takePhoto(activity);
        // One photo fills only the first image slot; the second stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_back_img_wrapper1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feed_back_img_wrapper2).getVisibility());

        ((EditText) activity.findViewById(R.id.title)).setText("防火通知");
        ((EditText) activity.findViewById(R.id.feed_back_content)).setText("近期天干物燥，严禁野外用火");
        // The counter shows what is left of 400 characters. The content typed above is 13
        // characters, so 400 - 13 = 387.
        assertEquals("387", ((TextView) activity.findViewById(R.id.feed_back_text_limit)).getText().toString());
        submit.performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes the action sheet's second entry; when its answer brings no file, the first image slot
     * stays hidden. The content field is then checked at its 400-character limit.
     */
    @Test
    public void aPictureWithoutAFileAndTextPastTheLimitAreRefused() throws Exception {
        TestSupport.server();
        NotificationDeliveryActivity activity = Robolectric.buildActivity(NotificationDeliveryActivity.class).setup().get();
        activity.findViewById(R.id.feed_back_add_img).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(1).performClick();
        SignTest.answerWithoutFile(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.feed_back_img_wrapper1).getVisibility());
        SignTest.typeInTheMiddleAtTheLimit((EditText) activity.findViewById(R.id.feed_back_content), 400);
    }
}
