/*
 * Form for sending a notification with a title, content capped at 400 characters with a live
 * remaining count, a phone field, a location line and up to four attached images. An image comes
 * from the camera (request 985, path kept in cameraFile) or from the gallery (selectPIC).
 * onActivityResult routes either one to showPicture. showPicture fills the first hidden image
 * slot, and resetPicLayout then resizes the description and shows or hides the add button. The
 * receiver row opens SelectPersonActivity for request 11. Submit checks that title and content are
 * filled, then toasts success and closes.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratec.guanhubao.custom.ActionSheetDialog;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.CommonUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;

import org.xutils.x;

/**
 * 通知下发的页面
 */

public class NotificationDeliveryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for a gallery pick. The camera uses 985 and the receiver picker uses 11.
     */
    private static final int selectPIC = 111;
    RelativeLayout feed_back_img_wrapper1;
    RelativeLayout feed_back_img_wrapper2;
    RelativeLayout feed_back_img_wrapper3;
    RelativeLayout feed_back_img_wrapper4;
    RelativeLayout feed_back_add_img;
    EditText title;
    EditText feed_back_content;
    EditText feed_back_phone;
    TextView feed_back_text_limit;
    ImageView feed_back_delete_img1;
    ImageView feed_back_delete_img2;
    ImageView feed_back_delete_img3;
    ImageView feed_back_delete_img4;
    TextView add_pic_desc;
    Button feed_submit;
    TextView sign_loc;
    /**
     * Set just before the camera is launched and cleared once its photo is shown, so a photo is
     * placed only once.
     */
    File cameraFile;
    AlertDialog alertDialog;
    LinearLayout notification_delivery_receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_delivery);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("通知下发");
        common_right_tv.setText("提交");
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_menu.setOnClickListener(this);
        alertDialog = new SpotsDialog(this);
        notification_delivery_receiver = (LinearLayout) findViewById(R.id.notification_delivery_receiver);
        feed_back_img_wrapper1 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper1);
        feed_back_img_wrapper2 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper2);
        feed_back_img_wrapper3 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper3);
        feed_back_img_wrapper4 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper4);
        feed_back_add_img = (RelativeLayout) findViewById(R.id.feed_back_add_img);
        add_pic_desc = (TextView) findViewById(R.id.add_pic_desc);
        sign_loc = (TextView) findViewById(R.id.sign_loc2);
        // The location icon is given explicit 12x15 dp bounds, because setCompoundDrawables draws
        // a drawable at the bounds already set on it.
        Drawable drawable = getResources().getDrawable(R.drawable.loc4);
        int h = (int) Apis.dpToPX(this, 15);
        int w = (int) Apis.dpToPX(this, 12);
        drawable.setBounds(0, 0, w, h);
        sign_loc.setCompoundDrawables(drawable, null, null, null);
        sign_loc.setCompoundDrawablePadding((int) Apis.dpToPX(this, 6));
        // Hands sign_loc to MyApplication as locTextView and then calls getLocation there.
        setLocationInfo(sign_loc);
        feed_back_text_limit = (TextView) findViewById(R.id.feed_back_text_limit);
        feed_back_content = (EditText) findViewById(R.id.feed_back_content);
        feed_back_phone = (EditText) findViewById(R.id.feed_back_phone);
        title = (EditText) findViewById(R.id.title);
        feed_back_delete_img1 = (ImageView) findViewById(R.id.feed_back_delete_img1);
        feed_back_delete_img2 = (ImageView) findViewById(R.id.feed_back_delete_img2);
        feed_back_delete_img3 = (ImageView) findViewById(R.id.feed_back_delete_img3);
        feed_back_delete_img4 = (ImageView) findViewById(R.id.feed_back_delete_img4);
        feed_back_add_img.setOnClickListener(this);
        feed_back_delete_img1.setOnClickListener(this);
        feed_back_delete_img2.setOnClickListener(this);
        feed_back_delete_img3.setOnClickListener(this);
        feed_back_delete_img4.setOnClickListener(this);
        notification_delivery_receiver.setOnClickListener(this);
        feed_back_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text goes past 400, the overflow is dropped from the text just
                // inserted, in one setText.
                if (s.length() > 400) {
                    // Example of inserting 5 characters at start 10 into 398 characters:
                    // s.length() is 403, so 3 over, and keep = 15 - 3 = 12. The result joins
                    // s[0,12) with s[15,403), giving exactly 400. setText fires this watcher
                    // again, but the length is then 400 and the branch is skipped.
                    int keep = start + count - (s.length() - 400);
                    feed_back_content.setText(TextUtils.concat(s.subSequence(0, keep), s.subSequence(start + count, s.length())));
                    // setText moves the cursor to the start, so it is put back after what was
                    // kept of the insert.
                    feed_back_content.setSelection(keep);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left, 400 minus the length. It is floored at 0 for the
                // brief moment before the trim above lands.
                feed_back_text_limit.setText(400 - s.length() < 0 ? 0 + ""
                        : (400 - s.length()) + "");
            }
        });
    }

    public void setLocationInfo(TextView locationInfo) {
        ((MyApplication) getApplication()).locTextView = locationInfo;
        ((MyApplication) getApplication()).getLocation();
    }

    /**
     * 从本地选择图片
     */
    public void selectPicFromLocal(int reqCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, reqCode);
    }

    /**
     * Acts only for 985. It shows cameraFile when it exists on disk, then nulls it so later
     * results cannot show it again.
     */
    public void handleResoult(Intent intent, int ReqCode) {
        if (ReqCode == 985) {
            if (cameraFile != null && cameraFile.exists()) {
                showPicture(cameraFile.getAbsolutePath());
                cameraFile = null;
                return;
            }

        }
    }

    /**
     * 从相机选择图片
     */
    public void selectPicFromCamera() {
        // Without external storage no file is created and the camera is not launched.
        if (!CommonUtils.isExitsSdcard()) {
            ToastUtils.showToast("无SD卡");
            return;
        }
        // The file name comes from the current time in milliseconds plus .jpg, and the camera app
        // writes its full-size photo there through EXTRA_OUTPUT.
        cameraFile = CommonUtils.createFileByName(System.currentTimeMillis() + ".jpg");
        // The parent directories are created first so the camera app has a place to write the
        // file.
        cameraFile.getParentFile().mkdirs();
        try {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(cameraFile)),
                    985);
        } catch (Exception e) {
            ToastUtils.showToast("请安装相机程序");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 985 is passed on every result, whatever requestCode or resultCode is. The camera photo
        // is therefore picked up whenever cameraFile is set and the file exists.
        handleResoult(data, 985);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Shows the "name" extra returned by SelectPersonActivity.
                case 11:
                    ToastUtils.showToast(data.getStringExtra("name"));
                    break;
                case selectPIC:
                    // A result with no data or no Uri is ignored.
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
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // The query uses a null projection, so DATA is looked up by name. An absent column gives
        // -1, which leads to a null path and the failure toast.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }
            showPicture(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            }
            showPicture(file.getAbsolutePath());
        }
    }

    /**
     * Slots are filled in order 1 to 4, taking the first one that is GONE. Child 0 of each wrapper
     * is its ImageView.
     */
    private void showPicture(String path) {
        ImageView iv = null;
        if (feed_back_img_wrapper1.getVisibility() == View.GONE) {
            feed_back_img_wrapper1.setVisibility(View.VISIBLE);
            iv = (ImageView) feed_back_img_wrapper1.getChildAt(0);
        } else if (feed_back_img_wrapper2.getVisibility() == View.GONE) {
            feed_back_img_wrapper2.setVisibility(View.VISIBLE);
            iv = (ImageView) feed_back_img_wrapper2.getChildAt(0);
        } else if (feed_back_img_wrapper3.getVisibility() == View.GONE) {
            feed_back_img_wrapper3.setVisibility(View.VISIBLE);
            iv = (ImageView) feed_back_img_wrapper3.getChildAt(0);
        } else if (feed_back_img_wrapper4.getVisibility() == View.GONE) {
            feed_back_img_wrapper4.setVisibility(View.VISIBLE);
            iv = (ImageView) feed_back_img_wrapper4.getChildAt(0);
        }
        // The layout is reset after the slot is made visible, so the new image is counted.
        resetPicLayout();
        x.image().bind(iv, path);
        // The file path is stored as the ImageView's tag.
        iv.setTag(path);
    }

    /**
     * Counts the visible slots and lays the row out to match. With 0 slots the description shows
     * at weight 3. With 1 or 2 it turns into an invisible spacer of weight 4 - n - 1, for example
     * 2 for one image and 1 for two. With 3 it is gone. At 4 the add button is hidden too, which
     * caps the images at four.
     */
    private void resetPicLayout() {
        int visibleNums = 0;
        if (feed_back_img_wrapper1.getVisibility() == View.VISIBLE)
            visibleNums++;
        if (feed_back_img_wrapper2.getVisibility() == View.VISIBLE)
            visibleNums++;
        if (feed_back_img_wrapper3.getVisibility() == View.VISIBLE)
            visibleNums++;
        if (feed_back_img_wrapper4.getVisibility() == View.VISIBLE)
            visibleNums++;
        if (visibleNums == 0) {
            add_pic_desc.setVisibility(View.VISIBLE);
            feed_back_add_img.setVisibility(View.VISIBLE);
            add_pic_desc.setLayoutParams(new LinearLayout
                    .LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        } else if (visibleNums < 3) {
            add_pic_desc.setVisibility(View.INVISIBLE);
            feed_back_add_img.setVisibility(View.VISIBLE);
            add_pic_desc.setLayoutParams(new LinearLayout
                    .LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4 - visibleNums - 1));
        } else if (visibleNums < 4) {
            add_pic_desc.setVisibility(View.GONE);
            feed_back_add_img.setVisibility(View.VISIBLE);
        } else {
            add_pic_desc.setVisibility(View.GONE);
            feed_back_add_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hiding a slot frees it, and because showPicture takes the first GONE slot, the next
            // image refills the lowest freed slot.
            case R.id.feed_back_delete_img1:
                feed_back_img_wrapper1.setVisibility(View.GONE);
                resetPicLayout();
                break;
            case R.id.feed_back_delete_img2:
                feed_back_img_wrapper2.setVisibility(View.GONE);
                resetPicLayout();
                break;
            case R.id.feed_back_delete_img3:
                feed_back_img_wrapper3.setVisibility(View.GONE);
                resetPicLayout();
                break;
            case R.id.feed_back_delete_img4:
                feed_back_img_wrapper4.setVisibility(View.GONE);
                resetPicLayout();
                break;
            case R.id.common_right_menu:
                // Only content and title are required. The phone, the images and the receiver are
                // not checked.
                if (feed_back_content.getText().length() == 0 || title.getText().length() == 0) {
                    ToastUtils.showToast("请输入完整");
                } else {
                    ToastUtils.showToast("提交成功");
                    finish();
                }
                break;
            case R.id.feed_back_add_img:
                // Offers camera or gallery. Each choice starts its own activity for a result
                // handled in onActivityResult.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
                actionSheetDialog.setTitle("添加图片");
                actionSheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectPicFromCamera();
                    }
                });
                actionSheetDialog.addSheetItem("图库", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        selectPicFromLocal(selectPIC);
                    }
                });
                actionSheetDialog.show();
                break;
            case R.id.notification_delivery_receiver:
                // The picked person comes back as the "name" extra under request 11.
                startActivityForResult(new Intent(this, SelectPersonActivity.class), 11);
                break;
        }
    }
}
