package com.evratec.guanhubao.reports;

import static com.evratec.guanhubao.reports.ReportsTest.find;
import static com.evratec.guanhubao.reports.ReportsTest.signIn;
import static com.evratec.guanhubao.reports.ReportsTest.start;
import static com.evratec.guanhubao.reports.ReportsTest.takePhoto;
import static com.evratec.guanhubao.reports.ReportsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.GongzuorizhiActivity;
import com.evratec.guanhubao.GongzuorizhiAddActivity;
import com.evratec.guanhubao.GongzuorizhitypeActivity;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.SignTest;
import com.evratec.guanhubao.TestSupport;
import com.evratec.guanhubao.XjsbActivity;
import com.evratec.guanhubao.custom.FileAdderView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ReportRoutes;

/** The work diary and the hazard report with attachments, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class DiaryAndHazardTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Signs in user 1 through the ReportsTest helper.
        signIn(1);
    }

    /**
     * Robolectric does not lay out a RecyclerView by itself. Scrolling, measuring and laying out
     * at 1080 by 1920, then idling, makes the holder for the position exist. Without this,
     * findViewHolderForAdapterPosition could return null.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void diaryEntryWithTypeAndPhotoIsSentAndListed() throws Exception {
        GongzuorizhiActivity diary = start(GongzuorizhiActivity.class, new Intent());
        diary.findViewById(R.id.gzrz_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(diary).getNextStartedActivityForResult();
        GongzuorizhiAddActivity form = start(GongzuorizhiAddActivity.class, add.intent);

        form.findViewById(R.id.gzrz_add_typeselect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(GongzuorizhitypeActivity.class.getName(), pick.intent.getComponent().getClassName());
        GongzuorizhitypeActivity types = start(GongzuorizhitypeActivity.class, pick.intent);
        // Clicking the type at position 2 shows its label on the form and sends type "2" with the
        // report.
        row((RecyclerView) types.findViewById(R.id.gzrz_list), 2).itemView.performClick();
        // The type screen's own result code and intent are handed back to the form.
        shadowOf(form).receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        LinearLayout typeRow = (LinearLayout) form.findViewById(R.id.gzrz_add_typeselect);
        assertEquals("月报", ((TextView) typeRow.getChildAt(1)).getText().toString());

        // The ReportsTest helper answers the photo request started from the image selector.
        takePhoto(form, R.id.gzrz_add_imageSelector);
        String content = "巡林" + System.nanoTime();
        type(form, R.id.gzrz_add_edittext, content);
        form.findViewById(R.id.common_right_menu).performClick();
        JSONObject report = find(ReportRoutes.workReports, "content", content);
        assertEquals("2", report.getString("type"));
        assertEquals(1, report.getJSONObject("files").length());
        // The form finishes only after the server accepts.
        TestSupport.waitFor(form::isFinishing);

        shadowOf(diary).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        RecyclerView list = (RecyclerView) diary.findViewById(R.id.gzrz_list);
        // The new entry is expected at the end of the list.
        int last = list.getAdapter().getItemCount() - 1;
        LinearLayout shown = (LinearLayout) row(list, last).itemView;
        assertEquals(content, ((TextView) shown.getChildAt(2)).getText().toString());
        // An entry with a photo shows its photo area, the row's fourth child.
        assertEquals(android.view.View.VISIBLE, shown.getChildAt(3).getVisibility());

        // an entry without photos, shown in a row recycled from the one with a photo
        diary.findViewById(R.id.gzrz_add).performClick();
        add = shadowOf(diary).getNextStartedActivityForResult();
        GongzuorizhiAddActivity plain = start(GongzuorizhiAddActivity.class, add.intent);
        type(plain, R.id.gzrz_add_edittext, "无图" + content);
        plain.findViewById(R.id.common_right_menu).performClick();
        TestSupport.waitFor(plain::isFinishing);
        shadowOf(diary).receiveResult(add.intent, shadowOf(plain).getResultCode(), shadowOf(plain).getResultIntent());
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder bound first to the entry with a photo, then to the plain one, shows whether
        // the rebinding resets the photo area.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, last);
        adapter.bindViewHolder(holder, last + 1);
        LinearLayout reused = (LinearLayout) holder.itemView;
        assertEquals("无图" + content, ((TextView) reused.getChildAt(2)).getText().toString());
        assertEquals(android.view.View.GONE, reused.getChildAt(3).getVisibility());
        // The rebinding hides the photo area and clears the tag of its first child, so nothing
        // from the earlier entry stays.
        assertEquals(null, ((ViewGroup) reused.getChildAt(3)).getChildAt(0).getTag());
    }

    @Test
    public void hazardWithCameraGalleryAndDocumentFilesIsSent() throws Exception {
        XjsbActivity xjsb = start(XjsbActivity.class, new Intent());
        FileAdderView files = (FileAdderView) xjsb.findViewById(R.id.mFileAdderView);

        // The adder's second child opens the chooser. Item 0 starts the camera, 1 the gallery
        // (ACTION_PICK) and 2 the document picker (ACTION_GET_CONTENT).
        files.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.takePhoto(xjsb);

        files.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(xjsb).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The nanoTime suffix gives a new file per run. A name reused from an earlier run would
        // count as already chosen.
        File picked = new File(xjsb.getFilesDir(), "picked" + System.nanoTime() + ".jpg");
        write(picked);
        Intent result = new Intent().setData(Uri.fromFile(picked));
        shadowOf(xjsb).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        // the same file a second time is refused
        shadowOf(xjsb).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        // The same gallery result sent twice gives the duplicate toast.
        assertEquals("该文件已选！不可重复选择。", ShadowToast.getTextOfLatestToast());
        // One camera photo plus one gallery file makes 2 paths.
        assertEquals(2, files.filePaths.size());

        // the document picker's Uri names no local file: its content is copied
        files.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult document = shadowOf(xjsb).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, document.intent.getAction());
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // The provider supplies three bytes for this Uri.
        shadowOf(xjsb.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(new byte[]{4, 5, 6}));
        shadowOf(xjsb.getContentResolver()).setCursor(uri, new BaseCursor() {
            String column;

            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Keeps the first projected column, so getString answers only a display-name
                // query.
                column = projection[0];
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int index) {
                return OpenableColumns.DISPLAY_NAME.equals(column) ? "巡查记录.pdf" : null;
            }

            @Override
            public void close() {
            }
        });
        // The content Uri names no local file, so its bytes are copied to a file named after the
        // display name.
        shadowOf(xjsb).receiveResult(document.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(3, files.filePaths.size());
        assertEquals("巡查记录.pdf", new File(files.filePaths.get(2)).getName());
        // The copy has the provider's three bytes.
        assertEquals(3, new File(files.filePaths.get(2)).length());
        // the same document a second time is copied to the same path, and refused
        ShadowToast.reset();
        // Copying the same document again gives the same path, which is refused as a duplicate.
        shadowOf(xjsb).receiveResult(document.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("该文件已选！不可重复选择。", ShadowToast.getTextOfLatestToast());
        assertEquals(3, files.filePaths.size());

        String title = "隐患" + System.nanoTime();
        type(xjsb, R.id.task_delivery_title, title);
        type(xjsb, R.id.task_delivery_desc, "枯枝堆积");
        type(xjsb, R.id.didian, "北山");
        xjsb.findViewById(R.id.xjsb_btn).performClick();
        JSONObject report = find(ReportRoutes.hazardReports, "title", title);
        assertEquals("北山", report.getString("unitaddress"));
        // The category field, which the test never sets, is sent with this value.
        assertEquals("火灾隐患", report.getString("hy"));
        // The third attachment, the copied document, is sent under the key "file3".
        assertTrue(report.getJSONObject("files").has("file3"));
        TestSupport.waitFor(xjsb::isFinishing);
    }

    @Test
    public void hazardChecksFieldsAndShowsServerRefusal() throws Exception {
        signIn(99);
        XjsbActivity xjsb = start(XjsbActivity.class, new Intent());
        type(xjsb, R.id.task_delivery_title, "标题");
        type(xjsb, R.id.task_delivery_desc, "描述");
        xjsb.findViewById(R.id.xjsb_btn).performClick();
        // Title and description alone are refused locally until a location is typed.
        assertEquals("地点必填", ShadowToast.getTextOfLatestToast());
        type(xjsb, R.id.didian, "南坡");
        xjsb.findViewById(R.id.xjsb_btn).performClick();
        TestSupport.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit keeps the form open.
        assertTrue(!xjsb.isFinishing());
        // The shared helper checks that the description stops at 200 characters when typing in its
        // middle.
        SignTest.typeInTheMiddleAtTheLimit((EditText) xjsb.findViewById(R.id.task_delivery_desc), 200);
    }

    static void write(File file) throws Exception {
        // Three bytes, so each written file has length 3.
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
    }
}
