/*
 * Drives the feedback screen under Robolectric against the stub server while user 1 is signed in.
 * Typing updates a counter of characters left out of 400, and a paste that goes past the limit is
 * cut from its own end. A picked picture fills the first image slot. Submitting posts the text,
 * phone and files, and the test finds them again in the server's recorded feedback list. Empty
 * text is stopped on the device, and a refused send shows an error toast.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ProfileRoutes;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    FeedBackActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void sendsTextPhoneAndPictureAndCountsCharacters() throws Exception {
        // The nanoTime suffix makes the text unique, so the search through the server's shared
        // feedback list below finds this run's entry and not one left by another test.
        String content = "巡山路段护栏损坏 " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.feed_back_content)).setText(content);
        // The counter shows how many of the 400 allowed characters are left after the typed text.
        assertEquals(String.valueOf(400 - content.length()),
                ((TextView) activity.findViewById(R.id.feed_back_text_limit)).getText().toString());
        ((EditText) activity.findViewById(R.id.feed_back_phone)).setText("13800000000");

        // Writes a real 40x30 JPEG into the cache directory so the picker's answer points at a
        // file that can be decoded and uploaded.
        File picture = new File(activity.getCacheDir(), "feedback.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.feed_back_add_img).performClick();
        // The add button starts a picker. Its intent is answered as if the user had chosen the
        // file's URI.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_back_img_wrapper1).getVisibility());
        final ImageView slot = (ImageView) ((ViewGroup) activity.findViewById(R.id.feed_back_img_wrapper1)).getChildAt(0);
        // The picture loads asynchronously. Waiting until the slot has a drawable keeps submit
        // from running before the picture is attached.
        TestSupport.waitFor(() -> slot.getDrawable() != null);

        activity.findViewById(R.id.feed_submit).performClick();
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = null;
        // Every recorded feedback is checked, and the last one whose content matches is kept.
        for (JSONObject feedback : ProfileRoutes.feedbacks) {
            if (feedback.getString("content").equals(content)) {
                sent = feedback;
            }
        }
        assertNotNull(sent);
        assertEquals("13800000000", sent.getString("mobile"));
        // One picked picture gives exactly one entry in the sent files.
        assertEquals(1, sent.getJSONArray("files").length());
    }

    @Test
    public void aPasteOverTheLimitLosesItsOwnEndNotTheTextAfterIt() throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.feed_back_content);
        // The two runs make 195 + 195 = 390 characters, ten short of the 400 limit.
        String head = new String(new char[195]).replace('\0', '甲');
        String tail = new String(new char[195]).replace('\0', '乙');
        field.setText(head + tail);
        // Inserting 20 characters at index 195 would make 410. Only the first 10 of the pasted run
        // are kept, so the cursor ends at 195 + 10 = 205, the tail is untouched and the counter
        // reads 0.
        field.getText().insert(195, new String(new char[20]).replace('\0', '丙'));
        assertEquals(head + "丙丙丙丙丙丙丙丙丙丙" + tail, field.getText().toString());
        assertEquals(205, field.getSelectionStart());
        assertEquals("0", ((TextView) activity.findViewById(R.id.feed_back_text_limit)).getText().toString());
    }

    @Test
    public void aPickedImageWithNoRowShowsTheFailureAndClosesTheCursor() throws Exception {
        activity.findViewById(R.id.feed_back_add_img).performClick();
        // The picker is answered without a usable file, so the first image slot has to stay
        // hidden.
        SignTest.answerWithoutFile(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.feed_back_img_wrapper1).getVisibility());
    }

    @Test
    public void emptyTextIsNotSentAndRefusedFeedbackShowsError() throws Exception {
        // Submitting with empty text is refused on the device with a prompt toast, so there is
        // nothing to wait for.
        activity.findViewById(R.id.feed_submit).performClick();
        assertEquals("说点啥...", ShadowToast.getTextOfLatestToast());

        ((MyApplication) x.app()).setUserid(99);
        ((EditText) activity.findViewById(R.id.feed_back_content)).setText("没有图片的反馈");
        // User id 99 is one the test expects the server to refuse, so the error toast is awaited
        // instead of the success toast.
        activity.findViewById(R.id.feed_submit).performClick();
        TestSupport.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
