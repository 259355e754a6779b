/*
 * An attendance screen that sends a check-in or check-out to the server's /app/sign.shtml as a
 * multipart POST. The POST carries the user id, the coordinate, the typed text, the shown address
 * text, the type (0 or 1) and up to four photos. Photos come from the gallery or the camera and
 * fill four image slots in order; each slot's image path is kept as the tag of the slot's first
 * child, which is where doSign reads it. The map is re-centred on the stored location each time
 * the screen resumes, and the note text is held to 200 characters. The location TextView is handed
 * to the application object, which is asked for a location.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evratec.guanhubao.custom.ActionSheetDialog;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.CommonUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is the click listener for the four delete icons, the add-image tile and the title
 * bar's right menu; the two sign buttons have their own listeners.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout feed_back_img_wrapper1, feed_back_img_wrapper2, feed_back_img_wrapper3, feed_back_img_wrapper4, feed_back_add_img;
    ImageView feed_back_delete_img1, feed_back_delete_img2, feed_back_delete_img3, feed_back_delete_img4;
    TextView add_pic_desc, feed_back_text_limit;
    Button feed_submit,sign_out;
    EditText feed_back_content;
    EditText feed_back_phone;
    TextView sign_loc;
    /**
     * This field is null until the application has a fix; doSign and locateBDMap both check for
     * that.
     */
    BDLocation location;
    AlertDialog alertDialog;
    MapView mMapView;
    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry this
     * code.
     */
    private static final int selectPIC = 111;
    /**
     * Target file for a pending camera capture, set before the camera starts and cleared once its
     * picture is shown.
     */
    File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign2);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("护林员考勤");
        common_right_tv.setText("记录");
        // The location is read here and read again in doSign, so a fix that comes later is sent.
        location = ((MyApplication) getApplication()).getBdLocation();
        alertDialog = new SpotsDialog(this);
        feed_back_img_wrapper1 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper1);
        feed_back_img_wrapper2 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper2);
        feed_back_img_wrapper3 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper3);
        feed_back_img_wrapper4 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper4);
        feed_back_add_img = (RelativeLayout) findViewById(R.id.feed_back_add_img);
        add_pic_desc = (TextView) findViewById(R.id.add_pic_desc);
        mMapView = (MapView) findViewById(R.id.bmapView);
        sign_loc = (TextView) findViewById(R.id.sign_loc2);
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_menu.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.loc3);
        // The icon is 12 dp wide by 15 dp tall, converted to pixels; setCompoundDrawables only
        // draws a drawable whose bounds are already set, which is why setBounds comes first.
        int h = (int) Apis.dpToPX(this, 15);
        int w = (int) Apis.dpToPX(this, 12);
        drawable.setBounds(0, 0, w, h);
        sign_loc.setCompoundDrawables(drawable, null, null, null);
        sign_loc.setCompoundDrawablePadding((int) Apis.dpToPX(this, 6));
        // The same TextView's text is later posted as the address, so whatever the application
        // writes into it is what the server receives.
        setLocationInfo(sign_loc);
        feed_submit = (Button) findViewById(R.id.sign_up);
        sign_out = (Button) findViewById(R.id.sign_out);
        feed_back_text_limit = (TextView) findViewById(R.id.feed_back_text_limit);
        feed_back_content = (EditText) findViewById(R.id.feed_back_content);
        feed_back_phone = (EditText) findViewById(R.id.feed_back_phone);
        feed_back_delete_img1 = (ImageView) findViewById(R.id.feed_back_delete_img1);
        feed_back_delete_img2 = (ImageView) findViewById(R.id.feed_back_delete_img2);
        feed_back_delete_img3 = (ImageView) findViewById(R.id.feed_back_delete_img3);
        feed_back_delete_img4 = (ImageView) findViewById(R.id.feed_back_delete_img4);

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
                // Over 200 characters, the overflow is dropped from the text just inserted, in
                // one setText.
                if (s.length() > 200) {
                    // Example: 195 characters, then 10 are pasted at 190, giving s.length() 205
                    // with start 190 and count 10; the overflow is 5, so keep is 195, and the
                    // result is the first 195 characters plus the 5 that followed the paste, 200
                    // in all. The text never stays above 200, so the overflow is never larger than
                    // count and keep never falls below start.
                    int keep = start + count - (s.length() - 200);
                    // setText calls this watcher again, but the new length is exactly 200, so the
                    // branch is not taken a second time.
                    feed_back_content.setText(TextUtils.concat(s.subSequence(0, keep), s.subSequence(start + count, s.length())));
                    // Resetting the text moves the cursor to the start, so it is put back after
                    // what was kept of the insert.
                    feed_back_content.setSelection(keep);
                    ToastUtils.showToast("最多200字!");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left, clamped at 0 so a transient over-length text
                // never shows a negative count.
                feed_back_text_limit.setText("" + (200 - s.length() < 0 ? 0 : 200 - s.length()));
            }
        });
        feed_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is sent for the check-in button.
                doSign(0);
            }
        });
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is sent for the check-out button.
                doSign(1);
            }
        });
    }

    /**
     * Stores the view on the application object and then asks it for a location; this is called
     * from initViews, so it runs once per screen creation.
     */
    public void setLocationInfo(TextView locationInfo) {
        ((MyApplication) getApplication()).locTextView = locationInfo;
        ((MyApplication) getApplication()).getLocation();
    }

    private void doSign(int type) {
        // Multipart is needed because photos may be attached as file parts next to the text
        // fields.
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/sign.shtml");
        requestParams.setMultipart(true);

        // A deleted slot's tag is cleared, so only the shown images are uploaded.
        String path1 = feed_back_img_wrapper1.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper1.getChildAt(0).getTag().toString();
        String path2 = feed_back_img_wrapper2.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper2.getChildAt(0).getTag().toString();
        String path3 = feed_back_img_wrapper3.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper3.getChildAt(0).getTag().toString();
        String path4 = feed_back_img_wrapper4.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper4.getChildAt(0).getTag().toString();
        // A path is attached only if the file still exists on disk, so a photo removed after it
        // was picked is skipped instead of failing the upload; each slot keeps its own part name,
        // so a gap leaves that name out.
        if (!TextUtils.isEmpty(path1) && new File(path1).exists())
            requestParams.addBodyParameter("file1", new File(path1));
        if (!TextUtils.isEmpty(path2) && new File(path2).exists())
            requestParams.addBodyParameter("file2", new File(path2));
        if (!TextUtils.isEmpty(path3) && new File(path3).exists())
            requestParams.addBodyParameter("file3", new File(path3));
        if (!TextUtils.isEmpty(path4) && new File(path4).exists())
            requestParams.addBodyParameter("file4", new File(path4));

        // -1.0,-1.0 is sent as the coordinate when there is still no location fix.
        location = ((MyApplication) getApplication()).getBdLocation();
        // Example: with no fix the field reads "-1.0,-1.0"; with a fix it is latitude then
        // longitude joined by a comma.
        Double lat = -1.0, lon = -1.0;
        if (null != location) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        requestParams.addBodyParameter("userid", "" + ((MyApplication) x.app()).getUserid());
        requestParams.addBodyParameter("coordinate", lat + "," + lon);
        requestParams.addBodyParameter("content", feed_back_content.getText().toString());
        requestParams.addBodyParameter("address", sign_loc.getText().toString());
        requestParams.addBodyParameter("type", type+"");

        // The progress dialog is shown before the request and dismissed in onSuccess and onError.
        alertDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                alertDialog.dismiss();
                try {
                    // A missing or false "status" counts as failure, because optBoolean returns
                    // false in both cases.
                    if (result.optBoolean("status")) {
                        ToastUtils.showToast("提交成功");
                        // On success the records screen opens and this one finishes, so going back
                        // does not return to the filled-in form.
                        startActivity(new Intent(SignActivity.this, SignRecordsActivity.class));
                        finish();
                    } else {
                        ToastUtils.showToast("出错了");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                alertDialog.dismiss();
                // The exception message is shown inside the toast text.
                ToastUtils.showToast("出错了（" + ex.getMessage() + "）.");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView is driven by the activity lifecycle: onPause, onResume and onDestroy are
        // each forwarded to it.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Each resume re-centres the map on the location field as it stands; that field is
        // refreshed only in initViews and doSign.
        locateBDMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void locateBDMap() {
        // Without a location, the map is centred on this fixed fallback coordinate.
        Double lat = 39.917149;
        Double lon = 116.398520;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        LatLng ll = new LatLng(lat, lon);
        MapStatus.Builder builder = new MapStatus.Builder();
        mMapView.getMap().setMyLocationEnabled(true);
        mMapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        builder.target(ll).zoom(13.0f);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.overlay);
        // Clearing first removes the marker added by a previous resume, so only one marker is on
        // the map at a time.
        mMapView.getMap().clear();
        mMapView.getMap().setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                        mCurrentMarker, 0xAAFFFF88, 0xAA00FF00));
        // The camera animates to the target at zoom 13.
        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        //定义Maker坐标点
        LatLng point = new LatLng(lat, lon);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        // An anchor of 0.5, 0.5 puts the centre of the icon on the point, and a zIndex of 9 sets
        // its drawing order among overlays.
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).perspective(true).anchor(0.5f, 0.5f).zIndex(9);
        mMapView.getMap().addOverlay(option);
    }

    // 选择图片
    public void selectPicFromLocal(int reqCode) {
        Intent intent;
        // Below API 19 a generic image GET_CONTENT is used; from API 19 on, the pick is made
        // directly from the external MediaStore images table.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, reqCode);
    }

    /**
     * Whether a capture is pending is judged by cameraFile being set and existing on disk, not by
     * the result code; clearing it after the picture is shown stops the same photo from being
     * added again by a later result.
     */
    public void handleResoult(Intent data, int req) {
        if (req == 985) {
            if (cameraFile != null && cameraFile.exists()) {
                showPicture(cameraFile.getAbsolutePath());
                cameraFile = null;
            }
        }
    }

    // 选中拍照图片
    public void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            ToastUtils.showToast("无SD卡");
            return;
        }
        // The file name is the current time in milliseconds with .jpg, so each capture gets its
        // own file.
        cameraFile = CommonUtils.createFileByName(System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        try {
            // EXTRA_OUTPUT makes the camera app write the full image to cameraFile, so the
            // returned Intent is not read for the camera case; starting fails when no app can
            // handle the intent, which the catch turns into a toast.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    985);
        } catch (Exception e) {
            ToastUtils.showToast("请安装相机程序");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on every result, before resultCode is checked, so a camera file that exists is
        // shown even when the other checks would not match.
        handleResoult(data, 985);
        // Only a successful gallery pick (code 111) with a non-null Uri reaches setPicByUri;
        // cancelled or other results are dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case selectPIC:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            setPicByUri(selectedImage);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void setPicByUri(Uri selectedImage) {
        // A content Uri is resolved to a file path through its "_data" column.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_data");
            // An empty cursor or a missing column gives null, which is handled below the same way
            // as a failed lookup.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // The literal string "null" is also treated as no path.
            if (picturePath == null || picturePath.equals("null")) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
                return;
            } else {
                showPicture(picturePath);
            }
        } else {
            // With no cursor from the resolver, the Uri is taken as a plain file Uri and its path
            // is checked directly.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.showToast(R.string.failed_to_get_picture);
            } else {
                showPicture(file.getAbsolutePath());
            }
        }
    }

    private void showPicture(String picturePath) {
        ImageView imageView = null;
        // Slots are filled lowest first, so one freed by a delete is reused before any later empty
        // slot.
        if (feed_back_img_wrapper1.getVisibility() == View.GONE) {
            feed_back_img_wrapper1.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper1.getChildAt(0);
        } else if (feed_back_img_wrapper2.getVisibility() == View.GONE) {
            feed_back_img_wrapper2.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper2.getChildAt(0);
        } else if (feed_back_img_wrapper3.getVisibility() == View.GONE) {
            feed_back_img_wrapper3.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper3.getChildAt(0);
        } else if (feed_back_img_wrapper4.getVisibility() == View.GONE) {
            feed_back_img_wrapper4.setVisibility(View.VISIBLE);
            imageView = (ImageView) feed_back_img_wrapper4.getChildAt(0);
        }
        // The layout is recomputed after the slot becomes visible, so the count includes the new
        // image; with four shown the add tile is hidden, which stops a fifth pick from being
        // started there.
        resetPicLayout();
        x.image().bind(imageView, picturePath);
        // The tag carries the path that doSign later uploads; the ImageView shows it through
        // xUtils.
        imageView.setTag(picturePath);
    }

    private void resetPicLayout() {
        // Counts shown slots to decide how wide the hint text is and whether the add tile stays.
        int visibleNums = 0;
        visibleNums += feed_back_img_wrapper1.getVisibility() == View.VISIBLE ? 1 : 0;
        visibleNums += feed_back_img_wrapper2.getVisibility() == View.VISIBLE ? 1 : 0;
        visibleNums += feed_back_img_wrapper3.getVisibility() == View.VISIBLE ? 1 : 0;
        visibleNums += feed_back_img_wrapper4.getVisibility() == View.VISIBLE ? 1 : 0;
        // With no images the hint gets weight 3.
        if (visibleNums == 0) {
            add_pic_desc.setVisibility(View.VISIBLE);
            feed_back_add_img.setVisibility(View.VISIBLE);
            add_pic_desc.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        } else if (visibleNums < 3) {
            add_pic_desc.setVisibility(View.INVISIBLE);
            feed_back_add_img.setVisibility(View.VISIBLE);
            // Weight is 4 minus the image count minus 1, the columns left beside the images and
            // the add tile: one image gives 2, two images give 1.
            add_pic_desc.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4 - visibleNums - 1));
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
            case R.id.feed_back_delete_img1:
                feed_back_img_wrapper1.setVisibility(View.GONE);
                // Clearing the tag is what keeps doSign from uploading the removed photo; hiding
                // the slot lets showPicture fill it again.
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
            case R.id.feed_back_add_img:
                // The sheet offers the camera or the gallery; each choice starts an activity whose
                // result comes back through onActivityResult.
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
            case R.id.common_right_menu:
                // The right title-bar menu opens the records screen without finishing this one.
                startActivity(new Intent(SignActivity.this,SignRecordsActivity.class));
                break;
        }
    }
}
