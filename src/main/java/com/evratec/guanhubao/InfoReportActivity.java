/*
 * Lets the user write a work report and post it as one multipart form. A report holds a title, a
 * description capped at 200 characters, an urgency level, up to four photos and the current
 * location. Photos arrive from the camera or the gallery through onActivityResult. showPicture
 * puts each one in the first hidden of four slots and stores its file path as the tag of the
 * slot's first child. submit reads those tags back, so a slot's tag and its visibility must stay
 * in step: delete clicks hide the slot and clear the tag, and resetPicLayout rebalances the add
 * button and its hint after every add or delete.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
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

public class InfoReportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the gallery pick. The camera uses 985 and the receiver picker uses 11, and
	 * onActivityResult tells the three apart by these values.
	 */
	private static final int selectPIC = 111;
	Button feed_submit;
	/**
	 * Delete buttons, one per photo slot; onClick matches each by its id to hide the matching
	 * wrapper.
	 */
	ImageView feed_back_delete_img1, feed_back_delete_img2, feed_back_delete_img3, feed_back_delete_img4;
	/**
	 * Photo slots are filled in order from 1 to 4. A slot counts as empty while it is GONE, and
	 * its first child is the ImageView whose tag holds the picture path.
	 */
	RelativeLayout feed_back_img_wrapper1, feed_back_img_wrapper2, feed_back_img_wrapper3, feed_back_img_wrapper4;
	RelativeLayout feed_back_add_img;
	TextView feed_back_text_limit;
	EditText feed_back_content, feed_back_phone;
	EditText info_report_title;
	LinearLayout notification_delivery_receiver, info_report_jinji;
	TextView add_pic_desc;
	/**
	 * Progress dialog shown while the submit request is in flight; it is dismissed on success or
	 * on error.
	 */
	AlertDialog alertDialog;
	Spinner info_report_jinji_spinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_report);
		initViews();
	}
	@Override
	public void initViews(){
		// Must run first, because it binds the shared title bar views used on the next lines.
		initBaseActivityView();
		common_title_tv.setText("工作上报");
		common_right_tv.setText("提交");
		common_right_tv.setVisibility(View.VISIBLE);
		// The right-hand submit text sits inside common_right_menu, so its click goes to onClick
		// and from there to submit.
		common_right_menu.setOnClickListener(this);
		alertDialog = new SpotsDialog(this);
		notification_delivery_receiver = (LinearLayout) findViewById(R.id.notification_delivery_receiver);
		info_report_jinji = (LinearLayout) findViewById(R.id.info_report_jinji);
		info_report_jinji_spinner = (Spinner) findViewById(R.id.info_report_jinji_spinner);
		feed_back_img_wrapper1 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper1);
		feed_back_img_wrapper2 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper2);
		feed_back_img_wrapper3 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper3);
		feed_back_img_wrapper4 = (RelativeLayout) findViewById(R.id.feed_back_img_wrapper4);
		feed_back_add_img = (RelativeLayout) findViewById(R.id.feed_back_add_img);
		add_pic_desc = (TextView) findViewById(R.id.add_pic_desc);
		
		sign_loc = (TextView) findViewById(R.id.sign_loc2);
		Drawable drawable = getResources().getDrawable(R.drawable.loc4);
		// The icon is sized to 12 x 15 dp through setBounds, because setCompoundDrawables draws
		// with the drawable's bounds, not its intrinsic size.
		int h = (int) Apis.dpToPX(this, 15), w = (int) Apis.dpToPX(this,12);
		drawable.setBounds(0, 0, w, h);
		sign_loc.setCompoundDrawables(drawable, null, null, null);
		sign_loc.setCompoundDrawablePadding((int) Apis.dpToPX(this, 6));
		// Registers sign_loc as the application's locTextView and asks the application for a
		// location fix.
		setLocationInfo(sign_loc);
		
		
		feed_back_text_limit = (TextView) findViewById(R.id.feed_back_text_limit);
		feed_back_content = (EditText) findViewById(R.id.feed_back_content);
		feed_back_phone = (EditText) findViewById(R.id.feed_back_phone);
		info_report_title = (EditText) findViewById(R.id.info_report_title);
		feed_back_delete_img1 = (ImageView) findViewById(R.id.feed_back_delete_img1);
		feed_back_delete_img2 = (ImageView) findViewById(R.id.feed_back_delete_img2);
		feed_back_delete_img3 = (ImageView) findViewById(R.id.feed_back_delete_img3);
		feed_back_delete_img4 = (ImageView) findViewById(R.id.feed_back_delete_img4);
		feed_back_add_img.setOnClickListener(this);
		feed_back_delete_img1.setOnClickListener(this);
		feed_back_delete_img2.setOnClickListener(this);
		feed_back_delete_img3.setOnClickListener(this);
		feed_back_delete_img4.setOnClickListener(this);
		info_report_jinji.setOnClickListener(this);
		notification_delivery_receiver.setOnClickListener(this);
		feed_back_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    // Past 200 chars the overflow is dropped from the text just inserted, in one
			    // setText, and the cursor stays after what was kept of it.
			    if (s.length() > 200) {
			    	// keep is the end of the inserted text minus the overflow. For example,
			    	// pasting 30 characters at position 180 into 180 existing characters gives a
			    	// length of 210, so keep = 180 + 30 - 10 = 200, and the first 20 pasted
			    	// characters stay.
			    	int keep = start + count - (s.length() - 200);
			    	// This setText runs the watcher again with a length of exactly 200, which
			    	// fails the check and ends the recursion.
			    	feed_back_content.setText(TextUtils.concat(s.subSequence(0, keep), s.subSequence(start + count, s.length())));
			    	feed_back_content.setSelection(keep);
			    }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left, clamped at 0; for example, 150 characters show 50.
				feed_back_text_limit.setText(""+((200 - s.length()) < 0 ? 0 : (200 - s.length())));
			}
		});
		// Copies the chosen entry of R.array.task_type1 into the third child of info_report_jinji,
		// which is the text that submit sends as "level". The row itself only opens the spinner
		// (see onClick).
		info_report_jinji_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				((TextView)info_report_jinji.getChildAt(2)).setText(getResources().getStringArray(R.array.task_type1)[pos]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Validates the title and description, then gathers up to four photos, the user id, the
	 * location and the level into one multipart POST. The screen closes only when the JSON reply
	 * has a true "status".
	 */
	void submit(){
		final String title = info_report_title.getText().toString(), content = feed_back_content.getText().toString();
		if(title.length() == 0) {
			ToastUtils.showToast("请输入标题");
			return;
		}
		if(content.length() == 0) {
			ToastUtils.showToast("请输入描述");
			return;
		}
		RequestParams params = new RequestParams(Apis.server()+"/app/workreport/save.shtml");
		String path1,path2,path3,path4;
		// A slot's path is its ImageView tag, set by showPicture and cleared to null on delete; a
		// null tag becomes "".
		path1 = feed_back_img_wrapper1.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper1.getChildAt(0).getTag().toString();
		path2 = feed_back_img_wrapper2.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper2.getChildAt(0).getTag().toString();
		path3 = feed_back_img_wrapper3.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper3.getChildAt(0).getTag().toString();
		path4 = feed_back_img_wrapper4.getChildAt(0).getTag() == null ? "" : feed_back_img_wrapper4.getChildAt(0).getTag().toString();
		// Each photo is sent as file1 to file4 by slot position, and only if its path is non-empty
		// and the file still exists. Gaps are allowed, so a form may carry only file2 and file4.
		if(!TextUtils.isEmpty(path1) && new File(path1).exists())
			params.addBodyParameter("file1", new File(path1));
		if(!TextUtils.isEmpty(path2) && new File(path2).exists())
			params.addBodyParameter("file2", new File(path2));
		if(!TextUtils.isEmpty(path3) && new File(path3).exists())
			params.addBodyParameter("file3", new File(path3));
		if(!TextUtils.isEmpty(path4) && new File(path4).exists())
			params.addBodyParameter("file4", new File(path4));
		params.addBodyParameter("police.policeid", ""	+ ((MyApplication) x.app()).getUserid());
		params.addBodyParameter("content", content);
		params.addBodyParameter("title", title);
		params.addBodyParameter("type", "1");
		// Uses the last fix kept by the application, sent as "longitude,latitude". When there is
		// none, a fixed address text and "-1,-1" are sent instead.
		BDLocation mBDLocation = ((MyApplication)getApplication()).bdLocation;
		if(mBDLocation != null){
			params.addBodyParameter("address", mBDLocation.getAddrStr());
			params.addBodyParameter("location", mBDLocation.getLongitude()+","+mBDLocation.getLatitude());
		}else{
			params.addBodyParameter("address", "定位失败");
			params.addBodyParameter("location", "-1,-1");
		}
		// The level is whatever text the spinner listener last wrote into the row's third child.
		params.addBodyParameter("level", ((TextView)info_report_jinji.getChildAt(2)).getText().toString());
		params.setMultipart(true);
		alertDialog.show();
		// The dialog is dismissed only in onSuccess and onError; onCancelled and onFinished leave
		// it alone.
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onCancelled(CancelledException cex) {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				alertDialog.dismiss();
				ToastUtils.showToast("出错了（" + ex.getMessage() + "）.");
			}
			@Override
			public void onFinished() {}
			@Override
			public void onSuccess(JSONObject result) {
				alertDialog.dismiss();
				try {
					// optBoolean yields false when "status" is missing or not a boolean, so such a
					// reply counts as a failure.
					if( result.optBoolean("status") ) {
						ToastUtils.showToast("提交成功");
						finish();
					} else {
						ToastUtils.showToast("出错了");
					}
				} catch (Exception e) { }
			}
		});
	}
	
	/**
	 * 从图库加载
	 */
	public void selectPicFromLocal(int ReqCode)
	{
		Intent intent;
		// Below API 19 the generic content chooser, filtered to images, is used; from 19 on, the
		// media store picker is used. The result comes back as a Uri that setPicByUri handles.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, ReqCode);
	}
	/**
	 * File the camera was told to write to. selectPicFromCamera sets it, and it is cleared once
	 * shown, so a photo is attached at most once.
	 */
	File cameraFile;
	/**
	 * Shows the camera photo only when ReqCode is 985 and the file exists on disk.
	 */
	public void handleResoult(Intent data,int ReqCode){
		if(ReqCode == 985 && cameraFile!=null && cameraFile.exists()){
			showPicture(cameraFile.getAbsolutePath());
			cameraFile = null;
		}
	}
	/**
	 * 从相机加载
	 */
	public void selectPicFromCamera()
	{
		if (!CommonUtils.isExitsSdcard()) {
			ToastUtils.showToast("无SD卡");
			return;
		}
		
		// The file name is the current time in milliseconds plus ".jpg", and the parent
		// directories are created before the camera app writes there.
		cameraFile = CommonUtils
				.createFileByName(System
						.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		try{
			startActivityForResult(
					new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE)
							.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile)), 985);
		}catch (Exception e){
			ToastUtils.showToast("请安装相机程序");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Runs before the resultCode check and always passes 985. Any returning result, a
		// cancelled one included, therefore shows a pending camera file if that file exists.
		handleResoult(data, 985);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 11:
			{	
				// For the receiver picker result, only the returned "name" extra is shown, as a
				// toast.
				ToastUtils.showToast(data.getStringExtra("name"));
			}
				break;
			case selectPIC:
			{
				if(data != null){
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						setPicByUri(selectedImage);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}
	private void setPicByUri(Uri selectedImage)
	{
		// Reads the media store DATA column first. When the query returns no cursor, the Uri path
		// is treated as a file path.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			// 如果是自带图库相册里面取的
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// The path is null when the cursor is empty or has no DATA column; the string "null"
			// is also treated as a failure below.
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
	private void showPicture(String path){
		// Takes the first GONE slot in order 1 to 4 and makes it visible. It then loads the image
		// into that slot's ImageView and tags it with the path for submit.
		ImageView iv = null;
		if(feed_back_img_wrapper1.getVisibility() == View.GONE){
			feed_back_img_wrapper1.setVisibility(View.VISIBLE);
			iv = (ImageView) feed_back_img_wrapper1.getChildAt(0);
		}else if(feed_back_img_wrapper2.getVisibility() == View.GONE){
			feed_back_img_wrapper2.setVisibility(View.VISIBLE);
			iv = (ImageView) feed_back_img_wrapper2.getChildAt(0);
		}else if(feed_back_img_wrapper3.getVisibility() == View.GONE){
			feed_back_img_wrapper3.setVisibility(View.VISIBLE);
			iv = (ImageView) feed_back_img_wrapper3.getChildAt(0);
		}else if(feed_back_img_wrapper4.getVisibility() == View.GONE){
			feed_back_img_wrapper4.setVisibility(View.VISIBLE);
			iv = (ImageView) feed_back_img_wrapper4.getChildAt(0);
		}
		resetPicLayout();
		x.image().bind(iv,path);
		iv.setTag(path);
	}
	private void resetPicLayout(){
		// Counts the visible slots, then sizes the hint beside the add button by layout weight: 0
		// slots give weight 3, 1 gives 2 and 2 gives 1. At 3 slots the hint is gone, and at 4 the
		// add button is hidden too, so no fifth photo can be picked.
		int visibleNums = 0;
		if(feed_back_img_wrapper1.getVisibility() == View.VISIBLE) visibleNums++;
		if(feed_back_img_wrapper2.getVisibility() == View.VISIBLE) visibleNums++;
		if(feed_back_img_wrapper3.getVisibility() == View.VISIBLE) visibleNums++;
		if(feed_back_img_wrapper4.getVisibility() == View.VISIBLE) visibleNums++;
		if(visibleNums == 0){
			add_pic_desc.setVisibility(View.VISIBLE);
			feed_back_add_img.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
			add_pic_desc.setLayoutParams(params);
		}else if(visibleNums < 3){
			add_pic_desc.setVisibility(View.INVISIBLE);
			feed_back_add_img.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4 - visibleNums - 1);
			add_pic_desc.setLayoutParams(params);
		}else if(visibleNums < 4){
			add_pic_desc.setVisibility(View.GONE);
			feed_back_add_img.setVisibility(View.VISIBLE);
		}else{
			add_pic_desc.setVisibility(View.GONE);
			feed_back_add_img.setVisibility(View.GONE);
		}
	}
	
	TextView sign_loc;
	public void setLocationInfo(TextView textView){
		((MyApplication)getApplication()).locTextView = textView;
		((MyApplication)getApplication()).getLocation();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_delete_img1:{
			feed_back_img_wrapper1.setVisibility(View.GONE);
			// Clearing the tag matters as much as hiding the slot, because submit reads tags, not
			// visibility.
			feed_back_img_wrapper1.getChildAt(0).setTag(null);
			resetPicLayout();
		}
			break;
		case R.id.feed_back_delete_img2:{
			feed_back_img_wrapper2.setVisibility(View.GONE);
			feed_back_img_wrapper2.getChildAt(0).setTag(null);
			resetPicLayout();
		}
			break;
		case R.id.feed_back_delete_img3:{
			feed_back_img_wrapper3.setVisibility(View.GONE);
			feed_back_img_wrapper3.getChildAt(0).setTag(null);
			resetPicLayout();
		}
			break;
		case R.id.feed_back_delete_img4:{
			feed_back_img_wrapper4.setVisibility(View.GONE);
			feed_back_img_wrapper4.getChildAt(0).setTag(null);
			resetPicLayout();
		}
			break;
		case R.id.feed_back_add_img:{
			// A two-item sheet: camera capture with request code 985, or a gallery pick with
			// selectPIC.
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
		}
			break;
		case R.id.info_report_jinji:{
			// The whole row forwards its click to the spinner, so tapping anywhere on it opens the
			// level list.
			info_report_jinji_spinner.performClick();
		}
			break;
		case R.id.notification_delivery_receiver:{
			Intent targetIntent = new Intent(InfoReportActivity.this, SelectPersonActivity.class);
			// Request code 11 is matched in onActivityResult.
			startActivityForResult(targetIntent,11);
		}
			break;
		case R.id.common_right_menu:{
			submit();
		}
			break;
		default:
			break;
		}
	}
}
