/*
 * Collects feedback text of up to 400 characters, an optional phone number and up to four gallery
 * images, and submits them as one multipart POST. Each image slot is a wrapper layout: it is in
 * use while it is visible, and the picture's file path is stored as the tag of the wrapper's first
 * child, which the submit handler reads. Adding a picture runs selectPicFromLocal, then
 * onActivityResult, then setPicByUri to resolve a file path, then showPicture to fill the first
 * hidden slot. resetPicLayout then resizes the hint and shows or hides the add button. Delete
 * icons hide a slot and clear its tag, so its file is no longer sent.
 */
package com.evratec.guanhubao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the gallery pick.
     */
    private static final int selectPIC = 111;
    /**
     * Image slots 1 to 4. Child 0 of each must be an ImageView, because showPicture casts it, and
     * its tag holds the picked file path.
     */
    RelativeLayout feed_back_img_wrapper1;
    RelativeLayout feed_back_img_wrapper2;
    RelativeLayout feed_back_img_wrapper3;
    RelativeLayout feed_back_img_wrapper4;
    /**
     * The add-picture button. resetPicLayout hides it once all four slots are in use.
     */
    RelativeLayout feed_back_add_img;
    /**
     * A hint next to the slots whose layout weight resetPicLayout changes with the number of
     * pictures shown.
     */
    TextView add_pic_desc;
    Button feed_submit;
    TextView feed_back_text_limit;
    EditText feed_back_content;
    ImageView feed_back_delete_img1;
    ImageView feed_back_delete_img2;
    ImageView feed_back_delete_img3;
    ImageView feed_back_delete_img4;
    /**
     * The spinner shown while the submit request runs.
     */
    AlertDialog alertDialog;
    EditText feed_back_phone;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();

    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("意见反馈");
        alertDialog = new SpotsDialog(this);
        feed_back_img_wrapper1 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper1);
        feed_back_img_wrapper2 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper2);
        feed_back_img_wrapper3 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper3);
        feed_back_img_wrapper4 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper4);
        feed_back_add_img = (RelativeLayout) findViewById(R.id.feed_back_add_img);
        add_pic_desc = (TextView) findViewById(R.id.add_pic_desc);
        feed_submit = (Button) findViewById(R.id.feed_submit);
        feed_back_text_limit = (TextView) findViewById(R.id.feed_back_text_limit);
        feed_back_content = (EditText) findViewById(R.id.feed_back_content);
        feed_back_phone = (EditText) findViewById(R.id.feed_back_phone);
        feed_back_delete_img1 = (ImageView) findViewById(R.id.feed_back_delete_img1);
        feed_back_delete_img2 = (ImageView) findViewById(R.id.feed_back_delete_img2);
        feed_back_delete_img3 = (ImageView) findViewById(R.id.feed_back_delete_img3);
        feed_back_delete_img4 = (ImageView) findViewById(R.id.feed_back_delete_img4);
        // All five click targets go to this activity's onClick, which switches on the view id.
        feed_back_add_img.setOnClickListener(this);
        feed_back_delete_img1.setOnClickListener(this);
        feed_back_delete_img2.setOnClickListener(this);
        feed_back_delete_img3.setOnClickListener(this);
        feed_back_delete_img4.setOnClickListener(this);
        feed_back_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops the overflow from the text just inserted, in one setText.
                if (s.length() > 400){
                    // Worked example: with 398 characters, pasting 5 at start 10 gives 403, so 3
                    // characters overflow and keep = 10 + 5 - 3 = 12. The result is chars 0 to 12
                    // followed by chars 15 to 403, which is 12 + 388 = 400. The setText triggers
                    // this watcher again, but at 400 characters the branch is skipped.
                    int keep = start + count - (s.length() - 400);
                    feed_back_content.setText(TextUtils.concat(s.subSequence(0, keep), s.subSequence(start + count, s.length())));
                    // The cursor is placed right after the kept part of the insertion.
                    feed_back_content.setSelection(keep);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left, never below 0. For example, 390 characters
                // shows 10.
                feed_back_text_limit.setText("" + (400 - s.length() < 0 ? 0 : 400 - s.length()));
            }
        });
        feed_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length content is blocked; the phone field is not checked.
                if (feed_back_content.getText().toString().length() == 0){
                    ToastUtils.showToast("说点啥...");
                    return;
                }
                RequestParams requestParams = new RequestParams(Apis.server() +"/user/app/saveFeedback.do");
                // The path comes from the slot image's tag and not from the slot's visibility. A
                // null tag, meaning the slot was never used or was deleted, becomes "" and no file
                // is added.
                String path1 = feed_back_img_wrapper1.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper1.getChildAt(0).getTag().toString();
                String path2 = feed_back_img_wrapper2.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper2.getChildAt(0).getTag().toString();
                String path3 = feed_back_img_wrapper3.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper3.getChildAt(0).getTag().toString();
                String path4 = feed_back_img_wrapper4.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper4.getChildAt(0).getTag().toString();

                // A file is attached only if its path is non-empty and the file still exists,
                // otherwise it is skipped without notice. The names file1 to file4 follow the slot
                // position, not the order in which pictures were picked.
                if (!TextUtils.isEmpty(path1) && new File(path1).exists()){
                    requestParams.addBodyParameter("file1",new File(path1));
                }
                if (!TextUtils.isEmpty(path2) && new File(path2).exists()){
                    requestParams.addBodyParameter("file2",new File(path2));
                }
                if (!TextUtils.isEmpty(path3) && new File(path3).exists()){
                    requestParams.addBodyParameter("file3",new File(path3));
                }
                if (!TextUtils.isEmpty(path4) && new File(path4).exists()){
                    requestParams.addBodyParameter("file4",new File(path4));
                }
                requestParams.addBodyParameter("userid","" + ((MyApplication)x.app()).getUserid());
                requestParams.addBodyParameter("mobile",feed_back_phone.getText().toString());
                requestParams.addBodyParameter("content",feed_back_content.getText().toString());
                // Multipart encoding is required here because the body carries File parameters
                // next to the text fields.
                requestParams.setMultipart(true);
                // The spinner is shown only after the empty-content check, so the early return
                // never leaves it on screen.
                alertDialog.show();
                x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        alertDialog.dismiss();
                        try {
                            // A missing or non-boolean "status" reads as false, which shows the
                            // error toast. The form and its pictures are left as they are after
                            // either outcome.
                            if (result.optBoolean("status")) {
                                ToastUtils.showToast("提交成功");
                            } else {
                                ToastUtils.showToast("出错了");
                            }
                        }catch (Exception e){}
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        alertDialog.dismiss();
                        // The toast appends the exception message in brackets.
                        ToastUtils.showToast("出错了（" + ex.getMessage() + "）.");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }

                });
            }
        });
    }

    public void selectPicFromLocal(int reqCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and unknown request codes fall through and change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case selectPIC:
                    // ------select from local image
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            setPicByUri(selectedImage);
                        }
                    }
                    break;
            }
        }
    }

    private void setPicByUri(Uri selectedImage) {
        // A null projection asks for all columns, and the DATA column is looked up by name below.
        Cursor cursor = getContentResolver().query(selectedImage, null, null,
                null, null);
        String picturePath = "";
        // Without a cursor, the Uri's path is used directly as a file path, as for a file Uri. If
        // no file exists there, the user gets a failure toast and nothing is shown.
        if (cursor == null) {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }

            picturePath = file.getAbsolutePath();
        } else {
            // An empty cursor, a missing DATA column or a null value all leave the path null,
            // which is handled below.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
        }

        // set picture to iv
        if (picturePath != null && !picturePath.equals("null")) {
            // Reached only when the path is neither null nor the literal text "null", both of
            // which count as failure.
            showPicture(picturePath);
        } else {
            ToastUtils.showToast(R.string.failed_to_get_picture);
        }
    }

    /**
     * Fills the first hidden slot, checked in the order 1 to 4, so a slot freed by a delete is
     * reused before any higher one. The add button, the only route into the picker, is hidden once
     * all four slots are visible.
     */
    private void showPicture(String picturePath){
        ImageView imageView = null;
        if (feed_back_img_wrapper1.getVisibility() == View.GONE){
            feed_back_img_wrapper1.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper1.getChildAt(0);
        }else if (feed_back_img_wrapper2.getVisibility() == View.GONE){
            feed_back_img_wrapper2.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper2.getChildAt(0);
        }else if (feed_back_img_wrapper3.getVisibility() == View.GONE){
            feed_back_img_wrapper3.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper3.getChildAt(0);
        }else if (feed_back_img_wrapper4.getVisibility() == View.GONE){
            feed_back_img_wrapper4.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper4.getChildAt(0);
        }
        // Runs after the slot has been made visible, so the count includes the new picture.
        resetPicLayout();
        x.image().bind(imageView,picturePath);
        // Setting this tag is what makes the picture part of the next submit; the bind above only
        // displays it.
        imageView.setTag(picturePath);
    }

    /**
     * Counts the visible slots and lays out the row from that count alone, so gaps left by deletes
     * do not matter. With 0 slots, the hint is shown with weight 3. With 1 or 2, the hint is
     * invisible but keeps space with weight 4 - n - 1, so 1 gives 2 and 2 gives 1. With 3, the
     * hint is removed. With 4, the add button is hidden as well.
     */
    private void resetPicLayout(){
        int visibleNums = 0;
        if (feed_back_img_wrapper1.getVisibility() == View.VISIBLE){
            visibleNums++;
        }
        if (feed_back_img_wrapper2.getVisibility() == View.VISIBLE){
            visibleNums++;
        }
        if (feed_back_img_wrapper3.getVisibility() == View.VISIBLE){
            visibleNums++;
        }
        if (feed_back_img_wrapper4.getVisibility() == View.VISIBLE){
            visibleNums++;
        }
        if (visibleNums == 0){
            add_pic_desc.setVisibility(View.VISIBLE);
            feed_back_add_img.setVisibility(View.VISIBLE);
            add_pic_desc.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    3));
        }else if (visibleNums < 3){
            add_pic_desc.setVisibility(View.INVISIBLE);
            feed_back_add_img.setVisibility(View.VISIBLE);
            add_pic_desc.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    4 - visibleNums - 1));
        }else if (visibleNums < 4){
            add_pic_desc.setVisibility(View.GONE);
            feed_back_add_img.setVisibility(View.VISIBLE);
        }else {
            add_pic_desc.setVisibility(View.GONE);
            feed_back_add_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Hiding the slot frees it for showPicture, and clearing the tag keeps its file out of
            // the submit. Each delete case then recounts the layout.
            case R.id.feed_back_delete_img1:
                feed_back_img_wrapper1.setVisibility(View.GONE);
                feed_back_img_wrapper1.getChildAt(0).setTag(null);
                resetPicLayout();
                break;
            case R.id.feed_back_delete_img2:
                feed_back_img_wrapper2.setVisibility(View.GONE);
                feed_back_img_wrapper2.getChildAt(0).setTag(null);
                resetPicLayout();
                break;
            case R.id.feed_back_delete_img3:
                feed_back_img_wrapper3.setVisibility(View.GONE);
                feed_back_img_wrapper3.getChildAt(0).setTag(null);
                resetPicLayout();
                break;
            case R.id.feed_back_delete_img4:
                feed_back_img_wrapper4.setVisibility(View.GONE);
                feed_back_img_wrapper4.getChildAt(0).setTag(null);
                resetPicLayout();
                break;
            // Starts the gallery pick, and the result comes back to onActivityResult under
            // selectPIC.
            case R.id.feed_back_add_img:
                selectPicFromLocal(selectPIC);
                break;
        }
    }
}
