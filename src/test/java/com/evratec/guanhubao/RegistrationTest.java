/*
 * Walks the registration screens in order under Robolectric, from the register button through base
 * info, car info and the certificate list to the main screen. The helper next clicks a view and
 * builds the screen the click started, so each step feeds the next. Each title-bar skip is checked
 * against the screen its step leads to. From the certificate list, one upload type is checked for
 * its title and a single upload area. Another type then gets a camera photo and a refused gallery
 * pick.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** Clicks the view and opens the screen that the click starts. */
    private static Activity next(Activity from, int viewId) {
        // The click has to start an activity: with no intent queued, getNextStartedActivity gives
        // null and the next line fails with a NullPointerException.
        from.findViewById(viewId).performClick();
        // getNextStartedActivity takes the intent off the queue, so repeated calls on the same
        // screen, such as the certificate list below, each see only the intent of their own click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is resolved from the intent's component and built with that intent, so
            // extras set by the previous screen reach the new one as they would on a device.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown as AssertionError so a class that cannot be found fails the test rather
            // than being declared.
            throw new AssertionError(e);
        }
    }

    @Test
    public void registrationStepsLeadToTheMainScreen() throws Exception {
        TestSupport.server();
        Activity reg = Robolectric.setupActivity(RegActivity.class);
        Activity baseInfo = next(reg, R.id.do_reg);
        // the title bar's ignore skips the step as next does
        assertEquals(CarInfoActivity.class, next(baseInfo, R.id.common_right_tv).getClass());
        Activity carInfo = next(baseInfo, R.id.base_info_next);
        assertEquals(UploadCertificateActivity.class, next(carInfo, R.id.common_right_tv).getClass());
        Activity certificates = next(carInfo, R.id.car_info_next);

        UploadCerPicActivity insurance = (UploadCerPicActivity) next(certificates, R.id.tv_upload_type3);
        assertEquals("上传交强险照片", ((TextView) insurance.findViewById(R.id.common_title_tv)).getText().toString());
        // With the second upload area GONE, this upload type offers a single picture slot.
        assertEquals(View.GONE, insurance.findViewById(R.id.upload_area2).getVisibility());

        final UploadCerPicActivity idCard = (UploadCerPicActivity) next(certificates, R.id.tv_upload_type1);
        idCard.findViewById(R.id.upload_area1).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content);
        // Child 0 of the action sheet is the take-photo option and child 1 is the gallery pick
        // used below.
        assertEquals("拍照", ((TextView) sheet.getChildAt(0)).getText().toString());
        sheet.getChildAt(0).performClick();
        TestSupport.takePhoto(idCard);
        // The test takes shizi1 turning INVISIBLE as the sign that the photo reached the first
        // area.
        TestSupport.waitFor(() -> idCard.findViewById(R.id.shizi1).getVisibility() == View.INVISIBLE);
        // a picked image that its provider has no row for is refused
        idCard.findViewById(R.id.upload_area2).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(1).performClick();
        SignTest.answerWithoutFile(idCard);

        // The finish button on the certificate list ends registration on MainActivity.
        assertEquals(MainActivity.class, next(certificates, R.id.btn_finish_cer).getClass());
    }
}
