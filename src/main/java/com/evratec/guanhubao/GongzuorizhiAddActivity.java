/*
 * Collects a new diary entry, made of the date text, the content, a type chosen in
 * GongzuorizhitypeActivity, up to four images from ImageSelector and the application's last
 * BDLocation. Submitting posts a multipart request to the server. The entry is saved locally as a
 * WorkDiary, with RESULT_OK and finish, only after the server's JSON reply has status true. That
 * RESULT_OK makes the diary list reload. onActivityResult passes every successful result to the
 * image selector first and then handles the gallery pick and the type pick.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evratec.guanhubao.custom.ImageSelector;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.model.WorkDiary;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GongzuorizhiAddActivity extends BaseActivity implements View.OnClickListener{
	ImageSelector imageSelector;
	TextView gzrz_add_date;
	EditText gzrz_add_edittext;
	LinearLayout gzrz_add_typeselect;
	AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongzuorizhi_add);
		initViews();
	}
	/**
	 * Indexed by DAY_OF_WEEK % 7, so Monday (2) maps to "一" and Sunday (1) maps to "日".
	 */
	String[] weekDays=new String[]{"六","日","一","二","三","四","五"};
	
	TextView loc_info;
	@Override
	public void initViews() {
		initBaseActivityView();
		alertDialog=new SpotsDialog(this);
		imageSelector=(ImageSelector)findViewById(R.id.gzrz_add_imageSelector);
		gzrz_add_date=(TextView)findViewById(R.id.gzrz_add_date);
		gzrz_add_edittext=(EditText)findViewById(R.id.gzrz_add_edittext);
		gzrz_add_typeselect=(LinearLayout)findViewById(R.id.gzrz_add_typeselect);
		common_title_tv.setText("添加日志");
		common_right_tv.setVisibility(View.VISIBLE);
		common_right_tv.setText("提交");
		common_right_menu.setOnClickListener(this);
		gzrz_add_typeselect.setOnClickListener(this);
		// Calendar.MONTH starts at 0, so it is shifted by one. For example, day 5 of month index 2
		// on a Monday becomes 3月5日,星期一.
		Calendar cal=Calendar.getInstance();
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); Saturday wraps to index 0
 		gzrz_add_date.setText((1+cal.get(Calendar.MONTH))+"月"+cal.get(Calendar.DATE)+"日,星期"+weekDays[cal.get(Calendar.DAY_OF_WEEK)%7]);
 		
 		loc_info=(TextView)findViewById(R.id.loc_info);
 		// The location text is built once here and is not refreshed when a newer fix arrives.
 		setLocationInfo(loc_info);
	}
	/**
	 * Reads the location shared on MyApplication. A null fix shows a placeholder, and a null
	 * TextView is skipped.
	 */
	public void setLocationInfo(TextView locationInfo){
 		BDLocation mBDLocation=((MyApplication)getApplication()).bdLocation;
 		StringBuilder sb=new StringBuilder();
 		sb.append("当前位置："); 
 		if(mBDLocation!=null){
 			// Shown as latitude then longitude, whereas submitToServer sends longitude then
 			// latitude.
 			sb.append(mBDLocation.getAddrStr()+"\n经纬度："+mBDLocation.getLatitude()+","+mBDLocation.getLongitude());
 		}else{
 			sb.append("正在获取中...");
 		}
 		if(locationInfo!=null){
 			locationInfo.setText(sb.toString());
 		}
 	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_right_menu:
			submitToServer();
			break;
		case R.id.gzrz_add_typeselect:
			// The type picker returns its choice under request code 222, which onActivityResult
			// matches.
			startActivityForResult(new Intent(this,GongzuorizhitypeActivity.class),222);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			// Every successful result reaches the image selector before the request code is
			// checked, including results of the type picker.
			imageSelector.handleResoult(data,requestCode);
			switch(requestCode){
			case ImageSelector.selectPIC:
				if(data!=null){
					Uri selectedImage = data.getData();    
		      	          	if(selectedImage!=null){  
		      	         		imageSelector.setPicByUri(selectedImage);
		      	          	}    
				}
				break;
			// Writes the picked type into the second child of the type row, which saveLocally
			// reads back later.
			case 222:
				((TextView)gzrz_add_typeselect.getChildAt(1)).setText(data.getStringExtra("type"));
				break;
			}
		}
	}
	
	/**
	 * Called only from submitToServer's success path, so it runs after the server has accepted the
	 * entry.
	 */
	private void saveLocally(){
		String content=gzrz_add_edittext.getText().toString();
		if(TextUtils.isEmpty(content)){
			ToastUtils.showToast("请填写内容");
		}else{
			WorkDiary workdiary=new WorkDiary();
			workdiary.setTitle(gzrz_add_date.getText().toString());
			workdiary.setContent(content);
			workdiary.setType(((TextView)gzrz_add_typeselect.getChildAt(1)).getText().toString());
			// Paths go into img1 to img4 in list order, and any fifth path matches no case and is
			// dropped. For example, three images fill img1 to img3 and leave img4 unset.
			if(imageSelector.getImages().size()!=0){
				int i=0;
				for(String path:imageSelector.getImages()){
					i++;
					switch(i){
					case 1:
						workdiary.setImg1(path);
						break;
					case 2:
						workdiary.setImg2(path);
						break;
					case 3:
						workdiary.setImg3(path);
						break;
					case 4:
						workdiary.setImg4(path);
						break;
					}
				}
			}
			
			try {
				x.getDb(daoConfig).save(workdiary);
				Intent intent=new Intent();
				// RESULT_OK makes the list screen run loadData again.
				setResult(RESULT_OK,intent);
				// finish only schedules the close, so the toast and clear below still run.
				finish();
				ToastUtils.showToast("保存成功");
				clear();
			} catch (DbException e) {
				// The activity stays open on a database failure, even though the server has
				// already accepted the entry.
				ToastUtils.showToast("保存失败");
				e.printStackTrace();
			}
		}
	}
	
	void submitToServer(){
		// Both the date text and the content must be non-empty before any request is sent.
		if(!TextUtils.isEmpty(gzrz_add_date.getText())&&!TextUtils.isEmpty(gzrz_add_edittext.getText())){
			// The dialog is dismissed in onError and onSuccess.
			alertDialog.show();
			RequestParams requestParams=new RequestParams(Apis.server()+"/app/workreport/save.shtml");	
			requestParams.addBodyParameter("content", gzrz_add_edittext.getText().toString());
			requestParams.addBodyParameter("title", gzrz_add_date.getText().toString());
			// The server always receives the type 2; the type chosen on screen is not sent.
			requestParams.addBodyParameter("type", "2");
			requestParams.addBodyParameter("police.policeid", ""+((MyApplication)x.app()).getUserid());
			// Without multipart xUtils sends File values as their path text in a form body.
			requestParams.setMultipart(true);
			ArrayList<String> paths=imageSelector.getImages();
			for(String path:paths){
				if(path!=null&&new File(path).exists()){
					// Each field name comes from the first index of the path in the list, and
					// missing files are skipped. For example, paths [a, b] where a is missing send
					// only file1.
					requestParams.addBodyParameter("file"+paths.indexOf(path), new File(path));
				}
			}
			
			
			// Without a fix the request still goes out, with the address 定位失败 and the location
			// -1,-1.
			BDLocation mBDLocation=((MyApplication)getApplication()).bdLocation;
			if(mBDLocation!=null){
				requestParams.addBodyParameter("address", mBDLocation.getAddrStr());
				requestParams.addBodyParameter("location", mBDLocation.getLongitude()+","+mBDLocation.getLatitude());
			}else{
				requestParams.addBodyParameter("address", "定位失败");
				requestParams.addBodyParameter("location", "-1,-1");
			}
			
			x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					alertDialog.dismiss();
					ToastUtils.showToast("提交失败");
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					alertDialog.dismiss();
					try {
						// optBoolean gives false when status is absent or not a boolean, so such
						// replies count as failures.
						if(jsonObject.optBoolean("status")){
							ToastUtils.showToast("提交成功");
							//这里做本地保存
							saveLocally();
						}else{
							ToastUtils.showToast("提交失败");
						}
					} catch (Exception e) {
						ToastUtils.showToast("提交失败");
					}
				}
			});
		}else{
			ToastUtils.showToast("标题内容必填");
		}
	}
	
	/**
	 * Clears the form after a save; saveLocally has already called finish, so this only resets the
	 * fields.
	 */
	void clear(){
		gzrz_add_edittext.setText("");
		gzrz_add_date.setText("");
	}
}
