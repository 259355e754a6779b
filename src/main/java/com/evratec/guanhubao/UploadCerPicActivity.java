/*
 * Lets the user supply one or two photos of a document type chosen by the "flag" extra, each taken
 * with the camera or picked from the gallery, and shows each one as the background of its upload
 * area. setViews fills the texts for the chosen type. A tap on an area opens a two-item sheet that
 * starts the camera or gallery with a request code naming both the area and the source.
 * onActivityResult routes by that code, through setPicByUri for gallery URIs, to showPicture,
 * which loads the image asynchronously. file1 and file2 carry the camera's target path from launch
 * to result, and mImageOptions carries the size found once the window has focus.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.custom.ActionSheetDialog;
import com.evratec.guanhubao.custom.ActionSheetDialog.OnSheetItemClickListener;
import com.evratec.guanhubao.custom.ActionSheetDialog.SheetItemColor;
import com.evratec.guanhubao.utils.CommonUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UploadCerPicActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Null until the first onWindowFocusChanged; every showPicture call passes whatever value it
	 * holds at that moment.
	 */
	ImageOptions mImageOptions;

	private TextView upload_hint1;
	private TextView upload_hint2;
	private TextView upload_hint3;
	private TextView upload_hint4;
	private ImageView shizi1;
	private ImageView shizi2;
	private LinearLayout upload_area1;
	private LinearLayout upload_area2;
	private ActionSheetDialog mActionSheetDialog;
	
	/**
	 * Matched against the "flag" extra in setViews; UploadCertificateActivity sends these same
	 * four values.
	 */
	private static final int SHENFENZHENG = 1;
	private static final int JIASHIZHENG = 2;
	private static final int JIAOQIANGXIAN = 3;
	private static final int CHELIANG = 4;

	/**
	 * Suffix _1 means camera and _2 means gallery; PIC1 targets upload_area1 and PIC2 targets
	 * upload_area2.
	 */
	private static final int REQUEST_CODE_PIC1_1 = 5;
	private static final int REQUEST_CODE_PIC1_2 = 6;
	private static final int REQUEST_CODE_PIC2_1 = 7;
	private static final int REQUEST_CODE_PIC2_2 = 8;
	/**
	 * Set just before the camera starts, because the capture result is read back from this file
	 * and not from the returned intent.
	 */
	private File file1;
	private File file2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_cer_pic);
		// Views are looked up first because setViews and initClick both use the fields that
		// initViews assigns.
		initViews();
		setViews();
		initClick();
	}

private void setViews() {
	Intent intent = getIntent();
	// A missing extra falls back to 1, the ID card texts; a value outside 1 to 4 matches no case
	// and leaves the layout's own texts.
	int flag = intent.getIntExtra("flag", 1);
	switch (flag) {
	case SHENFENZHENG:
		common_title_tv.setText("上传身份证");
		upload_hint1.setText("您还没有提交身份证的照片");
		upload_hint2.setText("在光线良好的地方拍照或者选择清晰的照片\n这将会加快您的验证速度");
		upload_hint3.setText("上传身份证正面（必填）");
		upload_hint4.setText("上传身份证反面（必填）");
		break;
	case JIASHIZHENG:
		common_title_tv.setText("上传驾驶证行驶证");
		upload_hint1.setText("您还没有提交驾驶证行驶证的照片");
		upload_hint2.setText("在光线良好的地方拍照或者选择清晰的照片\n这将会加快您的验证速度");
		upload_hint3.setText("上传驾驶证正面（必填）");
		upload_hint4.setText("上传驾驶证反面（必填）");
		break;
	case JIAOQIANGXIAN:
		common_title_tv.setText("上传交强险照片");
		upload_hint1.setText("您还没有提交交强险的照片");
		upload_hint2.setText("在光线良好的地方拍照或者选择清晰的照片\n这将会加快您的验证速度");
		upload_hint3.setText("上传交强险正面（必填）");
		// This type needs only one photo, so the second area is hidden and cannot be tapped.
		upload_area2.setVisibility(View.GONE);
		break;
	case CHELIANG:
		common_title_tv.setText("上传车辆照片");
		upload_hint1.setText("您还没有提交车辆的照片");
		upload_hint2.setText("在光线良好的地方拍照或者选择清晰的照片\n这将会加快您的验证速度");
		upload_hint3.setText("上传车辆正面照（必填）");
		upload_hint4.setText("上传身人车合照（必填）");
		break;
	}
}

@Override
	public void initViews() {
		initBaseActivityView();
		upload_hint1 = (TextView) findViewById(R.id.upload_hint1);
		upload_hint2 = (TextView) findViewById(R.id.upload_hint2);
		upload_hint3 = (TextView) findViewById(R.id.upload_hint3);
		upload_hint4 = (TextView) findViewById(R.id.upload_hint4);
		shizi1 = (ImageView) findViewById(R.id.shizi1);
		shizi2 = (ImageView) findViewById(R.id.shizi2);
		upload_area1 = (LinearLayout) findViewById(R.id.upload_area1);
		upload_area2 = (LinearLayout) findViewById(R.id.upload_area2);
	}

	public void initClick() {
		upload_area1.setOnClickListener(this);
		upload_area2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both branches build the same sheet and differ only in their request codes, so the result
		// is shown in the area that was tapped.
		switch (v.getId()) {
		case R.id.upload_area1:
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", SheetItemColor.Blue,
							new OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									selectPicFromCamera(REQUEST_CODE_PIC1_1);
								}
							})
					.addSheetItem("从相册选择", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									selectPicFromLocal(REQUEST_CODE_PIC1_2);
								}
							}).show();
			break;
		case R.id.upload_area2:
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									selectPicFromCamera(REQUEST_CODE_PIC2_1);
								}
							})
					.addSheetItem("从相册选择", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									selectPicFromLocal(REQUEST_CODE_PIC2_2);
								}
							}).show();
			break;
		}
	}

	/**
	 * Runs once layout is done, so the widths and heights are measured; in onCreate they would
	 * still be 0. It also fires when focus returns from the camera or gallery, rebuilding the
	 * options each time. Both areas use upload_area1's size.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Size loaded pictures to the measured upload area
		mImageOptions = new ImageOptions.Builder()
		.setCrop(true)
		.setSize(upload_area1.getWidth(), upload_area1.getHeight()).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery returns a result other than RESULT_OK, so nothing changes
		// and the area keeps its placeholder.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PIC1_1:
				// 拍一张照片
				if (file1 != null && file1.exists()) {
					showPicture(file1.getAbsolutePath(), 1);
				}
				break;
			case REQUEST_CODE_PIC1_2:
				// 从相册取一张照片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						setPicByUri(selectedImage, 1);
					}
				}
				break;
			case REQUEST_CODE_PIC2_1:
				// 拍一张照片
				if (file2 != null && file2.exists()) {
					showPicture(file2.getAbsolutePath(), 2);
				}
				break;
			case REQUEST_CODE_PIC2_2:
				// 从相册取一张照片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						setPicByUri(selectedImage, 2);
					}
				}
				break;
			}
		}
	}

	/**
	 * Turns a gallery URI into a file path. It first asks the content resolver for the DATA
	 * column; if the query returns no cursor, it treats the URI's own path as a file. When neither
	 * gives a usable path, a toast is shown.
	 */
	private void setPicByUri(Uri selectedImage, int flag) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty result makes moveToFirst false and a missing column gives index -1; both
			// yield a null path and the failure toast.
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// The literal text "null" counts as missing, just like a real null.
			if (picturePath != null && !picturePath.equals("null")) {
				showPicture(picturePath, flag);
			} else {
				ToastUtils.showToast(R.string.failed_to_get_picture);
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				ToastUtils.showToast(R.string.failed_to_get_picture);
			} else {
				showPicture(file.getAbsolutePath(), flag);
			}
		}
	}

	/**
	 * Only onSuccess acts; errors and cancellations leave the area unchanged without a message. A
	 * flag of 1 fills area 1, and any other value fills area 2.
	 */
	private void showPicture(String filePath, final int flag) {
		x.image().loadDrawable(filePath, mImageOptions,
				new org.xutils.common.Callback.CommonCallback<Drawable>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(Drawable result) {
						if (flag == 1) {
							shizi1.setVisibility(View.INVISIBLE);
							upload_hint3.setVisibility(View.INVISIBLE);
							upload_area1.setBackgroundDrawable(result);
						} else {
							shizi2.setVisibility(View.INVISIBLE);
							upload_hint4.setVisibility(View.INVISIBLE);
							upload_area2.setBackgroundDrawable(result);
						}
					}
				});
	}

	public void selectPicFromLocal(int reqCode) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, reqCode);
	}

	/**
	 * Any request code other than REQUEST_CODE_PIC1_1 writes to file2. Each shot gets a new file
	 * named after the current millisecond, and mkdirs creates the parent directory so the camera
	 * can write into it.
	 */
	public void selectPicFromCamera(int reqCode) {
		if (!CommonUtils.isExitsSdcard()) {
			ToastUtils.showToast(R.string.no_sdcard);
			return;
		}
		if (reqCode == REQUEST_CODE_PIC1_1) {
			file1 = CommonUtils
					.createFileByName(System.currentTimeMillis() + ".jpg");
			file1.getParentFile().mkdirs();
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1)),
					reqCode);
		} else {
			file2 = CommonUtils
					.createFileByName(System.currentTimeMillis() + ".jpg");
			file2.getParentFile().mkdirs();
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2)),
					reqCode);
		}
	}

}
