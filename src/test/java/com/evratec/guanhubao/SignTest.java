/*
 * Drives the sign screens under Robolectric: signing in and out with location, address and photos,
 * the records list, the track map and the fence map. AddressGeocoder, installed through @Config,
 * makes every reverse lookup return the static address. locate pushes a fix through the shadowed
 * LocationManager, and takePhoto goes through the add slot and the camera result. lastRecord then
 * reads the record back over HTTP to check what was stored. answerWithoutFile,
 * typeInTheMiddleAtTheLimit and pickDate are public static, so other test classes can reuse them;
 * RegistrationTest calls answerWithoutFile.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/** Sign in and out, the sign records, the track and the fence map, run from their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignTest.AddressGeocoder.class)
public class SignTest {

    /**
     * Read by AddressGeocoder on every lookup, so a test that assigns it decides what address the
     * screen shows and sends.
     */
    static String address = "东城村林场";

    /** Android's Geocoder finding the test's address for any point. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Answering true lets code that checks Geocoder.isPresent() go on to ask for an
            // address.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address found = new Address(Locale.CHINA);
            found.setAddressLine(0, address);
            return Collections.singletonList(found);
        }
    }

    @Test
    public void signInWithTwoPhotosThenTheRecordIsListed() throws Exception {
        TestSupport.server();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        // The nanoTime suffix makes the address unique, so the list entry matched at the end can
        // only come from this test's sign.
        address = "东城村林场" + System.nanoTime();
        locate(40.01, 116.31);
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        assertEquals(address, ((TextView) sign.findViewById(R.id.sign_loc2)).getText().toString());
        List<Overlay> onMap = ((MapView) sign.findViewById(R.id.bmapView)).getMap().getOverlays();
        // The newest overlay is expected to be the position marker; a delta of 0 asks for the
        // exact longitude of the fix.
        assertEquals(116.31, ((Marker) onMap.get(onMap.size() - 1)).getPosition().longitude, 0);
        takePhoto(sign);
        takePhoto(sign);
        ((EditText) sign.findViewById(R.id.feed_back_content)).setText("巡查正常");
        sign.findViewById(R.id.sign_up).performClick();
        TestSupport.waitFor(sign::isFinishing);
        JSONObject stored = lastRecord(1);
        // The record stores the fix as "latitude,longitude", so 40.01 and 116.31 become
        // "40.01,116.31".
        assertEquals("40.01,116.31", stored.getString("coordinate"));
        assertEquals(2, stored.getJSONArray("photos").length());

        // The intent that finishing the sign started is built into the records screen, so it opens
        // with what the sign screen passed.
        SignRecordsActivity records = Robolectric.buildActivity(SignRecordsActivity.class,
                shadowOf(sign).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.qiandao_jilu);
        // The list loads asynchronously, so the check is polled; the newest record is the last
        // row, and its text ends with the address.
        TestSupport.waitFor(() -> list.getCount() > 0
                && content(list, list.getCount() - 1).endsWith("签到(地点：" + address + "）"));
    }

    @Test
    public void aDeletedPhotoIsNotUploaded() throws Exception {
        TestSupport.server();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        takePhoto(sign);
        File kept = takePhoto(sign);
        // Deleting slot 1 removes the first photo, so only the second file taken, kept, should
        // reach the upload.
        sign.findViewById(R.id.feed_back_delete_img1).performClick();
        sign.findViewById(R.id.sign_out).performClick();
        TestSupport.waitFor(sign::isFinishing);
        JSONArray photos = lastRecord(1).getJSONArray("photos");
        assertEquals(1, photos.length());
        // endsWith is used because the stored entry may carry a path or prefix before the file
        // name.
        assertTrue(photos.getString(0).endsWith(kept.getName()));
    }

    @Test
    public void aFixThatComesAfterTheScreenOpensIsSent() throws Exception {
        TestSupport.server();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        locate(40.05, 116.35);
        // Waiting for the application's bdLocation makes sure the fix that came after setup has
        // arrived before the click reads it.
        TestSupport.waitFor(() -> ((MyApplication) sign.getApplication()).bdLocation != null);
        sign.findViewById(R.id.sign_up).performClick();
        TestSupport.waitFor(sign::isFinishing);
        assertEquals("40.05,116.35", lastRecord(1).getString("coordinate"));
    }

    @Test
    public void aPictureWithoutAFileAndTextPastTheLimitAreRefused() throws Exception {
        TestSupport.server();
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        sign.findViewById(R.id.feed_back_add_img).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(1).performClick();
        answerWithoutFile(sign);
        // A refused picture must not fill the first image slot.
        assertEquals(View.GONE, sign.findViewById(R.id.feed_back_img_wrapper1).getVisibility());
        typeInTheMiddleAtTheLimit((EditText) sign.findViewById(R.id.feed_back_content), 200);
    }

    /** Fills the field to its limit, then types a character in the middle: the text stays as it was. */
    public static void typeInTheMiddleAtTheLimit(EditText field, int limit) {
        // A char array of limit-1 zero chars turned into one repeated character, plus one
        // different last character, gives exactly limit characters; with 200 that is 199 plus 1. A
        // dropped last character would show.
        String full = new String(new char[limit - 1]).replace('\0', '林') + "末";
        field.setText(full);
        field.setSelection(10);
        field.getText().insert(10, "火");
        assertEquals(full, field.getText().toString());
        // The caret staying at 10 shows the insert was refused, not applied and then trimmed.
        assertEquals(10, field.getSelectionStart());
    }

    /** Answers the screen's gallery pick with a Uri whose provider has no row for it, and sees the failure toast. */
    public static void answerWithoutFile(Activity activity) {
        // A one-element array lets the anonymous cursor record close() while the variable stays
        // effectively final.
        final boolean[] closed = {false};
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // Robolectric's content resolver returns this cursor for a query on this Uri.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // moveToFirst returning false means the provider has no row for the document.
                return false;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int index) {
                // Reading a column anyway throws as a real empty cursor would, so a screen that
                // skips the moveToFirst check shows up here.
                throw new CursorIndexOutOfBoundsException(-1, 0);
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        // The pending startActivityForResult intent is taken off the queue and answered with
        // RESULT_OK and the Uri; if the screen started none, this throws a NullPointerException.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(activity.getString(R.string.failed_to_get_picture), ShadowToast.getTextOfLatestToast());
        // The cursor must be closed even though reading it failed.
        assertTrue(closed[0]);
    }

    @Test
    public void pickedDatesAreWrittenAsYearMonthDay() throws Exception {
        TestSupport.server();
        SignRecordsActivity records = Robolectric.setupActivity(SignRecordsActivity.class);
        pickDate(records, R.id.start_time, 5);
        pickDate(records, R.id.end_time, 9);
        assertEquals("2024-03-05", ((TextView) records.findViewById(R.id.start_time)).getText().toString());
        assertEquals("2024-03-09", ((TextView) records.findViewById(R.id.end_time)).getText().toString());
    }

    /**
     * Opens the date picker on the given field, sets a date in March 2024 and confirms it.
     */
    public static void pickDate(Activity activity, int field, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March: day 5 gives "2024-03-05" in the field.
        picker.updateDate(2024, 2, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the field is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aSignTheServerRefusesSaysSo() throws Exception {
        TestSupport.server();
        // Userid 99 is expected to be unknown, so the server refuses the sign and the screen shows
        // its error toast.
        TestSupport.signIn(99, "nobody", "无名", "0");
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        sign.findViewById(R.id.sign_up).performClick();
        TestSupport.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign leaves the screen open for another try.
        assertFalse(sign.isFinishing());
    }

    @Test
    public void recordsOfAPeriodWithoutSignsSayThereAreNone() throws Exception {
        TestSupport.server();
        TestSupport.signIn(2, "lina", "李娜", "领导");
        SignRecordsActivity activity = Robolectric.setupActivity(SignRecordsActivity.class);
        // The records screen queries its default period on open; an empty answer gives this toast
        // and an empty list.
        TestSupport.waitFor(() -> "该时间段内没有签到记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.qiandao_jilu)).getCount());
    }

    @Test
    public void trackJoinsTheSignPointsInTimeOrder() throws Exception {
        TestSupport.server();
        TestSupport.signIn(3, "wangqiang", "王强", "下属");
        locate(39.95, 116.40);
        SignActivity first = Robolectric.setupActivity(SignActivity.class);
        // The sign-in is at 39.95,116.40 and the later sign-out at 39.97,116.45, so in time order
        // the first point comes before the second.
        first.findViewById(R.id.sign_up).performClick();
        TestSupport.waitFor(first::isFinishing);
        locate(39.97, 116.45);
        SignActivity second = Robolectric.setupActivity(SignActivity.class);
        second.findViewById(R.id.sign_out).performClick();
        TestSupport.waitFor(second::isFinishing);

        GuijiActivity track = Robolectric.setupActivity(GuijiActivity.class);
        final BaiduMap map = ((MapView) track.findViewById(R.id.guiji_map)).getMap();
        // The track loads asynchronously; the first overlay appearing marks the end of the load.
        TestSupport.waitFor(() -> !map.getOverlays().isEmpty());
        List<Overlay> overlays = map.getOverlays();
        List<LatLng> line = ((Polyline) overlays.get(overlays.size() - 1)).getPoints();
        // The last two points of the newest polyline must be the two signs in time order: the
        // first sign's latitude second-to-last, the second sign's longitude last.
        assertEquals(39.95, line.get(line.size() - 2).latitude, 0);
        assertEquals(116.45, line.get(line.size() - 1).longitude, 0);
    }

    @Test
    public void fenceMapShowsItsLineAndLabelAndSwitchesToSatellite() {
        // The fence map needs no server or signed-in user: the checks below depend only on the
        // screen itself.
        DzwlActivity activity = Robolectric.setupActivity(DzwlActivity.class);
        BaiduMap map = ((MapView) activity.findViewById(R.id.mMapView2)).getMap();
        List<Overlay> overlays = map.getOverlays();
        Polyline fence = (Polyline) overlays.get(0);
        assertEquals(7, fence.getPoints().size());
        // Seven points whose first and last have the same latitude show the fence is drawn as a
        // closed line back to its start.
        assertEquals(fence.getPoints().get(0).latitude, fence.getPoints().get(6).latitude, 0);
        // The second overlay is the text label of the fence.
        assertEquals("我的巡林围栏范围", ((Text) overlays.get(1)).getText());
        CheckBox satellite = (CheckBox) activity.findViewById(R.id.mapModeSwitch);
        satellite.performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        // A second click must restore the normal map, so the switch toggles both ways.
        satellite.performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    /** A new fix from the location service. */
    private static void locate(double latitude, double longitude) {
        // Stamped with the current time so the fix counts as new when the listener receives it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners the screens registered with the shadowed
        // LocationManager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Idling the main looper delivers the fix before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Adds a photo as the user does: the add slot, 拍照, then the camera's answer. */
    private static File takePhoto(SignActivity sign) throws Exception {
        // Sleeps 2 ms before each photo so consecutive photos are taken at different times.
        Thread.sleep(2);
        sign.findViewById(R.id.feed_back_add_img).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(0).performClick();
        // The camera intent is only peeked, not taken, so TestSupport.takePhoto can still answer
        // it; its EXTRA_OUTPUT Uri names the file the photo is written to.
        Uri output = shadowOf(sign).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.takePhoto(sign);
        // The returned file lets a caller match the uploaded photo by its name.
        return new File(output.getPath());
    }

    private static String content(ListView list, int position) {
        // List items are maps; String.valueOf turns a missing "content" entry into "null", so a
        // later endsWith fails instead of throwing.
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get("content"));
    }

    /** The user's latest sign record of today as the server stand-in keeps it. */
    private static JSONObject lastRecord(int userid) throws Exception {
        // The range covers today only: startTime is today's date and endTime is today at 23:59:59.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_url) + "/app/singsByTime.shtml").openConnection();
        connection.setDoOutput(true);
        // endTime is URL-encoded because its space and colons cannot go raw into the form body.
        connection.getOutputStream().write(("userid=" + userid + "&startTime=" + today + "&endTime="
                + URLEncoder.encode(today + " 23:59:59", "UTF-8")).getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole response body as one token.
        JSONArray all = new JSONArray(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // The user's newest record of today is expected last in the array; with no record today,
        // getJSONObject(-1) throws JSONException.
        return all.getJSONObject(all.length() - 1);
    }
}
