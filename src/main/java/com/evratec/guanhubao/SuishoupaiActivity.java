/*
 * Lets the user report a case with a description, location, contact number and up to four photos,
 * then posts it to the server as a multipart request. initViews wires the add-party label and the
 * submit button to onClick, which either opens VillagerManageActivity for a result or runs submit.
 * onActivityResult passes picked pictures to the ImageSelector and chosen names to the TagView.
 * submit checks the three text fields before it builds the request, and it shows the loading
 * dialog until the server replies.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evratec.guanhubao.custom.ImageSelector;
import com.evratec.guanhubao.custom.TagView;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SuishoupaiActivity extends BaseActivity implements
		View.OnClickListener {

	TagView tagview;
	Button ssp_submit;
	ImageSelector imageSelector;
	TextView add_dangshiren;
	EditText case_tel,case_desc,case_location;
	/**
	 * Request code for the party picker; onActivityResult matches it so it can add the returned
	 * name to the tag view.
	 */
	public static final int CHOOSE_DANGSHIREN = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suishoupai);
		initViews();
	}

	public void initViews() {
		initBaseActivityView();
		common_title_tv.setText("随手拍");

		tagview = (TagView) findViewById(R.id.tagview);
		ssp_submit = (Button) findViewById(R.id.ssp_submit);
		imageSelector = (ImageSelector) findViewById(R.id.imageSelector1);

		add_dangshiren = (TextView) findViewById(R.id.add_dangshiren);
		// setCompoundDrawables draws nothing without bounds, so the add icon is sized to 20dp
		// square and placed to the right of the label.
		Drawable drawableAdd = getResources().getDrawable(R.drawable.add);
		drawableAdd.setBounds(0, 0, (int) Apis.dpToPX(this, 20),
				(int) Apis.dpToPX(this, 20));
		add_dangshiren.setCompoundDrawables(null, null, drawableAdd, null);
		add_dangshiren.setOnClickListener(this);
		
		case_tel = (EditText) findViewById(R.id.case_tel);
		case_desc = (EditText) findViewById(R.id.case_desc);
		case_location = (EditText) findViewById(R.id.case_location);
		
		ssp_submit.setOnClickListener(this);
	}
	
	void submit(){
		String _case_desc = case_desc.getText().toString();
		String _case_location =case_location.getText().toString();
		String _case_tel = case_tel.getText().toString();
		// The fields are checked in the order description, location, contact; the first empty one
		// shows its prompt and returns, so no request is sent.
		if(_case_desc==null||_case_desc.length()==0){
			ToastUtils.showToast("请输入描述");
			return;
		}
		if(_case_location==null||_case_location.length()==0){
			ToastUtils.showToast("请输入位置");
			return;
		}
		if(_case_tel==null||_case_tel.length()==0){
			ToastUtils.showToast("请输入联系方式");
			return;
		}
		
		RequestParams requestParams = new RequestParams(Apis.server()+"/ycyj/app/easyphoto/add.shtml");
		requestParams.addBodyParameter("mark", _case_desc);
		requestParams.addBodyParameter("address", _case_location);
		requestParams.addBodyParameter("moblie", _case_tel);
		requestParams.addBodyParameter("userid", ""+((MyApplication)x.app()).getUserid());
		requestParams.setMultipart(true);
		ArrayList<String> imgs = imageSelector.getImages();
		
		// Images map by position to file1 through file4, and an index of 4 or more matches no case
		// and is skipped. A path whose file does not exist leaves its slot out, so for paths [a,
		// missing, c] only file1 and file3 are sent.
		for(int i =0;i<imgs.size();i++){
			switch(i){
			case 0:
				if(new File(imgs.get(i)).exists())
				requestParams.addBodyParameter("file1", new File(imgs.get(i)));
				break;
			case 1:
				if(new File(imgs.get(i)).exists())
				requestParams.addBodyParameter("file2", new File(imgs.get(i)));
				break;
			case 2:
				if(new File(imgs.get(i)).exists())
				requestParams.addBodyParameter("file3", new File(imgs.get(i)));
				break;
			case 3:
				if(new File(imgs.get(i)).exists())
				requestParams.addBodyParameter("file4", new File(imgs.get(i)));
				break;
			}
		}
		
		// The dialog is hidden in onSuccess and onError; onCancelled and onFinished do nothing.
		alertDialog.show();
		x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				alertDialog.hide();
				try{
					// Shows the message the server puts under msg, whether the submission
					// succeeded or failed.
					ToastUtils.showToast(result.optString("msg"));
				}catch(Exception e){
					ToastUtils.showToast("操作失败");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				alertDialog.hide();
				ToastUtils.showToast("操作失败");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_dangshiren:
			Intent intent = new Intent(this, VillagerManageActivity.class);
			// The flag asks the villager screen to act as a picker; its result comes back here
			// under CHOOSE_DANGSHIREN.
			intent.putExtra("choose_dangshiren", true);
			startActivityForResult(intent, CHOOSE_DANGSHIREN);
			break;
		case R.id.ssp_submit:
			submit();
			break;
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==this.RESULT_OK){
			// Every OK result goes to the ImageSelector first, before the request code is checked.
			imageSelector.handleResoult(data, requestCode);
			switch (requestCode){
			case ImageSelector.selectPIC:
				if (data != null) {  
		            Uri selectedImage = data.getData();  
		            if (selectedImage != null) {  
		                imageSelector.setPicByUri(selectedImage);
		            }  
		        }  
				break;
			case CHOOSE_DANGSHIREN:
				// addTag returning false means the name is already a tag, so the user is told this
				// person was already chosen.
				if(!tagview.addTag(data.getStringExtra("name")))
				ToastUtils.showToast("此人已选");
				break;
			}
		}
	}


}
