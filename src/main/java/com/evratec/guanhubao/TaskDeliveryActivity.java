/*
 * Builds a new task from a title, description, urgency, time period and a set of participants, and
 * posts it to the server. Tapping the participants row opens SelectPersonActivity. Each person
 * returned from it is added once to two parallel lists, one of ids and one of login names, and is
 * appended to the participants label. The urgency and time rows open their spinners, and each
 * selection is copied into that row's third child TextView. The right-hand menu runs deliveryTask,
 * which checks the input, joins the lists into comma-separated strings and closes the screen on
 * success.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TaskDeliveryActivity extends BaseActivity implements
		View.OnClickListener {

	
	/**
	 * Request code for the person picker, matched in onActivityResult.
	 */
	static final int XUANREN = 111;

	LinearLayout task_delivery_canyuren, task_delivery_jinji,
	task_delivery_shijian;
	TextView task_delivery_attachment,task_delivery_canyuren_tv;
	EditText task_delivery_title, task_delivery_desc;
	 TextView task_delivery_fuzeren;
	Spinner task_delivery_jinji_spinner, task_delivery_shijian_spinner;
	/**
	 * Loading dialog created in initViews and shown while the task is being posted.
	 */
	AlertDialog alertDialog;
	
	/**
	 * Parallel to usersSelectedLoginName: addToSelectedUsers appends to both lists together, so
	 * index i in each refers to the same person.
	 */
	ArrayList<Integer> usersSelected = new ArrayList<>();
	ArrayList<String> usersSelectedLoginName = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_delivery);
		initViews();
	}

	public void initViews() {
		initBaseActivityView();
		alertDialog = new SpotsDialog(this);
		task_delivery_attachment = (TextView) findViewById(R.id.task_delivery_attachment);
		task_delivery_title = (EditText) findViewById(R.id.task_delivery_title);
		task_delivery_desc = (EditText) findViewById(R.id.task_delivery_desc);
		task_delivery_fuzeren = (TextView) findViewById(R.id.task_delivery_fuzeren);
		task_delivery_canyuren_tv = (TextView) findViewById(R.id.task_delivery_canyuren_tv);
		task_delivery_canyuren = (LinearLayout) findViewById(R.id.task_delivery_canyuren);
		task_delivery_jinji = (LinearLayout) findViewById(R.id.task_delivery_jinji);
		task_delivery_shijian = (LinearLayout) findViewById(R.id.task_delivery_shijian);
		task_delivery_jinji_spinner = (Spinner)findViewById(R.id.task_delivery_jinji_spinner);
		task_delivery_shijian_spinner = (Spinner) findViewById(R.id.task_delivery_shijian_spinner);
		
		Drawable drawable = getResources().getDrawable(R.drawable.add);
		int dp18 = (int)Apis.dpToPX(this, 18);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized to 18dp square
		// and sits left of the text with 6dp padding.
		drawable.setBounds(0, 0, dp18, dp18);
		task_delivery_attachment.setCompoundDrawables(drawable, null, null, null);
		task_delivery_attachment.setCompoundDrawablePadding((int)Apis.dpToPX(this, 6));
		
		common_right_tv.setVisibility(View.VISIBLE);
		common_right_tv.setText("提交");

		common_title_tv.setText("任务分配");
		task_delivery_canyuren.setOnClickListener(this);
		task_delivery_jinji.setOnClickListener(this);
		task_delivery_shijian.setOnClickListener(this);
		common_right_menu.setOnClickListener(this);
		
		// The current user is shown as the person responsible; deliveryTask does not send this
		// text.
		task_delivery_fuzeren.setText("负责人：我（"+((MyApplication)getApplication()).getUsername()+"）");
		
		// Each spinner looks up its selected label by position in its string array and writes it
		// into child 2 of its row. deliveryTask reads level and timestr from those TextViews, not
		// from the spinners.
		task_delivery_jinji_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)task_delivery_jinji.getChildAt(2)).setText(getResources().getStringArray(R.array.task_type1)[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		task_delivery_shijian_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)task_delivery_shijian.getChildAt(2)).setText(getResources().getStringArray(R.array.task_shijian)[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
	}
	
	void deliveryTask(){String title= task_delivery_title.getText().toString().trim();
		String desc = task_delivery_desc.getText().toString().trim();
		String sendobj="";
		String sendTag = "";

		// Only the first failing check shows its prompt. The request is built only when title and
		// description are non-blank after trimming and at least one participant is chosen.
		if (title.length() == 0) {
			ToastUtils.showToast("请输入任务标题");
		} else if (desc.length() == 0) {
			ToastUtils.showToast("请输入任务描述");
		} else if (usersSelected.size() == 0) {
			ToastUtils.showToast("请选择参与人");
		} else {
			// Ids are joined with a trailing comma that the substring below removes, e.g. [12, 7]
			// gives "12,7," and then "12,7". The substring is safe only because the list is
			// non-empty here, and the login-name list has the same size.
			for(int i:usersSelected){
				sendobj+=i+",";
			}
			
			for(String s:usersSelectedLoginName){
				sendTag+=s+",";
			}
			sendobj = sendobj.substring(0, sendobj.length()-1);
			sendTag = sendTag.substring(0, sendTag.length()-1);
			ToastUtils.showToast(sendTag);
			
			RequestParams requestParams = new RequestParams(Apis.server()+"/app/task/add.shtml");
			requestParams.addBodyParameter("taskdesc", desc);
			requestParams.addBodyParameter("title", title);
			requestParams.addBodyParameter("sendTag", sendTag);
			requestParams.addBodyParameter("sendobj", sendobj);
			requestParams.addBodyParameter("timestr", ((TextView)task_delivery_shijian.getChildAt(2)).getText().toString());
			requestParams.addBodyParameter("level", ((TextView)task_delivery_jinji.getChildAt(2)).getText().toString());
			alertDialog.show();
			
			x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject result) {
					alertDialog.dismiss();
					// Only a true result field counts as success and closes the screen; a false or
					// missing field keeps the form open and shows a failure toast.
					if(result.optBoolean("result")){
						ToastUtils.showToast("任务下发成功");
						TaskDeliveryActivity.this.finish();
					}else{
						ToastUtils.showToast("任务下发失败");
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					alertDialog.dismiss();
					ToastUtils.showToast("任务下发失败");
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.task_delivery_canyuren:
			intent = new Intent(this, SelectPersonActivity.class);
			startActivityForResult(intent, XUANREN);
			break;
		case R.id.common_right_menu:
			deliveryTask();
			break;
		case R.id.task_delivery_shijian:
			// Tapping the row opens the spinner's dropdown, so the whole row acts as the picker.
			task_delivery_shijian_spinner.performClick();
			break;
		case R.id.task_delivery_jinji:
			task_delivery_jinji_spinner.performClick();
			break;
		}
	}
	
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==this.RESULT_OK){
			switch (requestCode){
			case XUANREN:
				ToastUtils.showToast(data.getStringExtra("name"));
				// The picker returns userid as a string, which must parse as an int; a non-numeric
				// value throws NumberFormatException here.
				int userid = Integer.parseInt(data.getStringExtra("userid"));
				String loginname = data.getStringExtra("loginname");
				boolean isNewone = addToSelectedUsers(userid,loginname);
				if(isNewone){
					//校验是否是第一次添加用户
					if(task_delivery_canyuren_tv.getText().toString().equalsIgnoreCase("参与人")){
						task_delivery_canyuren_tv.setText(task_delivery_canyuren_tv.getText()+"："+ "\n"+data.getStringExtra("name"));
					}else{
						task_delivery_canyuren_tv.setText(task_delivery_canyuren_tv.getText()+ "\n"+data.getStringExtra("name"));
					}
				}else{
					ToastUtils.showToast("此人已选，请选择其他人员");
				}
			}
		}
	}
	
	

	

	/**
	 * Returns false and changes nothing if the id is already present. Otherwise it appends the id
	 * and login name together and returns true. Uniqueness is checked by id only, in time linear
	 * in the list size.
	 */
	boolean addToSelectedUsers(int userid,String loginname){
		boolean result = true;
		for(int i = 0;i<usersSelected.size();i++){
			// get returns an Integer and userid is an int, so == unboxes and compares values
			// rather than references.
			if(usersSelected.get(i)==userid){
				result = false;
				break;
			}
		}
		if(result) {
			usersSelected.add(userid);
			usersSelectedLoginName.add(loginname);
		}
		return result;
	}

}
