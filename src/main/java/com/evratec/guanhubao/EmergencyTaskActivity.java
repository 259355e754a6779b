/*
 * Lists the tasks the server returns for the "chengdu" intent extra, reads a task aloud with the
 * offline speech helper, and lets the user mark a task as handled. onCreate sets up the views and
 * then calls getData. getData posts the user id and the extra, fills the shared data list with one
 * string map per task, and refreshes the adapter. Tapping a row's status label asks for
 * confirmation and then calls changeStatus, which sends that row's taskid and, on success,
 * rewrites the row's status so the list redraws it as handled. The same spinner dialog is shown
 * before each request and dismissed in both the success and the error callback.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SpeechUtilOffline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EmergencyTaskActivity extends BaseActivity {
    ListView emergency_task_list;
    /**
     * One map per row, keyed title, desc, status, time and taskid. It is filled by getData,
     * changed in place by changeStatus and read by the adapter.
     */
    List<HashMap<String,String>> data;
    MyAdapter adapter;
    /**
     * The spinner that covers each server request.
     */
    Dialog dialog;
    /**
     * The offline speech helper. It speaks in the row's voice-icon click handler and is stopped in
     * onStop, so speech ends when the screen is no longer visible.
     */
    private SpeechUtilOffline offline;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_task);
        initViews();
        getData();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        dialog = new SpotsDialog(this);
        // The same "chengdu" extra is sent as timestr in getData, so the title names the group of
        // tasks being fetched.
        common_title_tv.setText(getIntent().getStringExtra("chengdu") + "任务");
        offline = new SpeechUtilOffline(this);
        emergency_task_list = (ListView) findViewById(R.id.emergency_task_list);
        data = new ArrayList<HashMap<String,String>>();
        adapter = new MyAdapter();
        emergency_task_list.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        offline.stop();
    }

    /**
     * Posts a single request and appends each returned task to data. It runs once from onCreate,
     * so the list starts empty even though it is not cleared here.
     */
    void getData(){
        dialog.show();
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/task/show.shtml");
        requestParams.addBodyParameter("policeid","" + ((MyApplication) getApplication()).getUserid());
        requestParams.addBodyParameter("pageNumber","1");
        // Only page 1 is requested, with a page size of 100, and no later pages are fetched.
        requestParams.addBodyParameter("pageSize","100");
        requestParams.addBodyParameter("timestr",getIntent().getStringExtra("chengdu"));
        x.http().post(requestParams, new Callback.CommonCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                dialog.dismiss();
                for (int i=0; i<result.length(); i++){
                    JSONObject jsonObject = result.optJSONObject(i);
                    HashMap<String,String> hm1 = new HashMap<String,String>();
                    hm1.put("title",jsonObject.optString("title"));
                    hm1.put("desc",jsonObject.optString("content"));
                    hm1.put("status",jsonObject.optString("status"));
                    hm1.put("time",jsonObject.optString("timeStr"));
                    // optInt yields 0 when taskid is missing or not a number, so such a row is
                    // stored with taskid "0", and that value is what changeStatus later sends.
                    hm1.put("taskid",jsonObject.optInt("taskid") + "");
                    data.add(hm1);
                }
                adapter.notifyDataSetChanged();
                // The adapter is refreshed first. A response with zero tasks then also shows a
                // notice, so the user sees more than an empty list.
                if (data.size() == 0){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmergencyTaskActivity.this);
                    alertDialogBuilder.setTitle("提示");
                    alertDialogBuilder.setMessage("你暂时没有任务");
                    alertDialogBuilder.show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the list stays as it was, which is empty on the first load, and only
                // a generic error dialog is shown.
                dialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmergencyTaskActivity.this);
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder.setMessage("出错了");
                alertDialogBuilder.show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * The position indexes data and is captured by the final parameter for use in the callback.
     * Only the taskid is sent, as a GET parameter. The response body is not inspected: any
     * successful reply marks the row as handled.
     */
    void changeStatus(final int position){
        dialog.show();
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/task/cleanTask.shtml");
        requestParams.addBodyParameter("taskid",data.get(position).get("taskid"));
        x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismiss();
                // This exact string is the one getView compares against to grey out the label, so
                // the two must match.
                data.get(position).put("status","已处理");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmergencyTaskActivity.this);
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder.setMessage("出错了，请重试");
                alertDialogBuilder.show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Reads data directly, so every change to data has to be followed by notifyDataSetChanged. The
     * item id is simply the row position.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {
            // The view-holder pattern: a new row view is inflated and its child views are looked
            // up once, and recycled views fetch them back from the tag.
            Holder mHolder;
            if (convertView == null){
                convertView = View.inflate(EmergencyTaskActivity.this,R.layout.emergency_task_list_item,null);
                mHolder = new Holder();
                mHolder.emergency_task_list_item_tv1 = (TextView) convertView.findViewById(R.id.emergency_task_list_item_tv1);
                mHolder.emergency_task_list_item_tv2 = (TextView) convertView.findViewById(R.id.emergency_task_list_item_tv2);
                mHolder.emergency_task_list_item_tv3 = (TextView) convertView.findViewById(R.id.emergency_task_list_item_tv3);
                mHolder.emergency_task_list_item_tv4 = (TextView) convertView.findViewById(R.id.emergency_task_list_item_tv4);
                mHolder.yuyin = (ImageView) convertView.findViewById(R.id.yuyin);
                convertView.setTag(mHolder);
            }else {
                mHolder = (Holder) convertView.getTag();
            }
            HashMap<String,String> hm = (HashMap<String, String>) getItem(position);
            mHolder.emergency_task_list_item_tv1.setText(hm.get("title"));
            mHolder.emergency_task_list_item_tv2.setText(hm.get("desc"));
            mHolder.emergency_task_list_item_tv3.setText(hm.get("time"));
            String status = hm.get("status");
            mHolder.emergency_task_list_item_tv4.setText(hm.get("status"));

            // The click handlers are set again on every bind so that they capture the current
            // position and not that of the row the recycled view last showed.
            mHolder.yuyin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speaks the title and the description joined with no separator between them.
                    offline.play(data.get(position).get("title") + data.get(position).get("desc"));
                }
            });
            // A recycled view keeps the visibility and background of a previous row, so both are
            // set for every status here.
            if (TextUtils.isEmpty(status)){
                mHolder.emergency_task_list_item_tv4.setVisibility(View.GONE);
            }else {
                mHolder.emergency_task_list_item_tv4.setVisibility(View.VISIBLE);
                // Only the exact text "已处理" gets the grey background. Any other non-empty status
                // uses the open-task colour resource.
                if (status.equals("已处理")){
                    mHolder.emergency_task_list_item_tv4.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }else {
                    mHolder.emergency_task_list_item_tv4.setBackgroundResource(R.color.tasks_status_open);
                }
            }
            // A tap opens a confirmation even for a row that is already handled. Choosing "我已完成"
            // calls changeStatus for this position, and "取消" only closes the dialog.
            mHolder.emergency_task_list_item_tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EmergencyTaskActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("请确认你已完成该任务，此操作会将任务变更为已处理状态。");
                    builder.setNegativeButton("取消",null);

                    builder.setPositiveButton("我已完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeStatus(position);
                        }
                    });
                    //创建并显示对话框
                    builder.show();
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so that recycled rows skip findViewById.
         */
        class Holder{
            TextView emergency_task_list_item_tv1;
            TextView emergency_task_list_item_tv2;
            TextView emergency_task_list_item_tv3;
            TextView emergency_task_list_item_tv4;
            ImageView yuyin;
        }
    }
}
