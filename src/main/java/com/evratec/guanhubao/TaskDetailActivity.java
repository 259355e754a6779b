/*
 * Shows one task from a HashMap passed as the data extra and lets the user mark an in-progress
 * task finished. initViews fills the text views and keeps the taskid. The finish button opens a
 * confirm dialog whose positive button calls finishTask. finishTask sends a GET with the task id
 * and, when the server reports success, returns RESULT_OK and closes the screen.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TaskDetailActivity extends BaseActivity{
	
	
	TextView task_detail_title,task_detail_status,task_detail_desc,task_detail_jinji,task_detail_shijian,task_detail_person1,task_detail_person2,task_detail_person3;
	Button task_detail_finish;
	String taskid;
	/**
	 * Confirmation dialog built in initViews; the listener on its negative button is empty.
	 */
	com.evratec.guanhubao.custom.AlertDialog customAlertDialog;
	AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		initViews();
	}

	public void initViews() {
		initBaseActivityView();
		alertDialog = new SpotsDialog(this);
		common_title_tv.setText("任务详情");
		
		
		customAlertDialog = new com.evratec.guanhubao.custom.AlertDialog(this)
		.builder();
		customAlertDialog.setMsg("请确保任务已完成");
		customAlertDialog.setNegativeButton("未完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		customAlertDialog.setPositiveButton("已完成",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishTask(taskid);
					}
				});
		
		task_detail_title = (TextView)findViewById(R.id.task_detail_title);
		task_detail_status = (TextView)findViewById(R.id.task_detail_status);
		task_detail_desc = (TextView)findViewById(R.id.task_detail_desc);
		task_detail_jinji = (TextView)findViewById(R.id.task_detail_jinji);
		task_detail_shijian = (TextView)findViewById(R.id.task_detail_shijian);
		task_detail_person1 = (TextView)findViewById(R.id.task_detail_person1);
		task_detail_person2 = (TextView)findViewById(R.id.task_detail_person2);
		task_detail_person3 = (TextView)findViewById(R.id.task_detail_person3);
		task_detail_finish = (Button)findViewById(R.id.task_detail_finish);
		
		// The extra must be present and hold a status entry, because status is compared below; a
		// missing text key just leaves its view blank.
		HashMap<String, String> hm = (HashMap<String, String>)this.getIntent().getSerializableExtra("data");
		
		task_detail_title.setText(hm.get("title"));
		task_detail_status.setText(hm.get("status"));
		task_detail_desc.setText(hm.get("content"));
		task_detail_jinji.setText(hm.get("level"));
		task_detail_shijian.setText(hm.get("timeStr"));
		// person1 and person2 both show the creator; person3 shows the logged-in user from the
		// application object.
		task_detail_person1.setText(hm.get("createman"));
		task_detail_person2.setText(hm.get("createman"));
		task_detail_person3.setText(((MyApplication)this.getApplication()).getUsername());
		taskid = hm.get("taskid");
		
		// The button is hidden by default and shown only when status equals 进行中, ignoring case, so
		// only in-progress tasks offer it.
		task_detail_finish.setVisibility(View.GONE);
		if(hm.get("status").equalsIgnoreCase("进行中")){
			task_detail_finish.setVisibility(View.VISIBLE);
		}
		task_detail_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customAlertDialog.show();
			}
		});
	}
	
	void finishTask(String taskId){
		alertDialog.show();
		// Sent as a GET whose only parameter is taskid.
		RequestParams requestParams = new RequestParams(Apis.server()+"/ycyj/app/task/cleanTask.do");
		requestParams.addBodyParameter("taskid", taskId);
		x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				alertDialog.dismiss();
				if(result.optBoolean("result")){
					ToastUtils.showToast("操作成功");
					// RESULT_OK with an empty intent tells the starting activity that the task
					// changed; a failed result leaves this screen open.
					TaskDetailActivity.this.setResult(RESULT_OK, new Intent());
					TaskDetailActivity.this.finish();
				}else{
					ToastUtils.showToast("操作失败");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				alertDialog.dismiss();
				ToastUtils.showToast("操作失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				// A cancelled request also dismisses the loading dialog, so the spinner does not
				// stay on screen.
				alertDialog.dismiss();
			}

			@Override
			public void onFinished() {
				
			}
		});
	}


}
