/*
 * Collects a report from a form and posts it as a multipart request to the server's pubwork
 * endpoint. The form holds a required title, a description capped at 200 characters, a required
 * place, a spinner value, the files kept in mFileAdderView and today's date for display. The
 * position comes through the application object: setLocationInfo hands it the location TextView
 * and asks it to locate, and submit later reads its bdLocation. Picked files arrive in
 * onActivityResult and are added unless already listed. A successful reply clears the text fields
 * and closes the screen.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evratec.guanhubao.custom.FileAdderView;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.FileAdder;
import com.evratec.guanhubao.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XjsbActivity extends BaseActivity {

    TextView unit, loc_info,task_delivery_time;
    EditText didian,task_delivery_title, task_delivery_desc;
    FileAdder fileAdder;
    FileAdderView mFileAdderView;
    File cameraFile;
    AlertDialog mAlertDialog;List<String> filePath=new ArrayList<>();
    Spinner task_delivery_spinner2, task_delivery_spinner5;
    Button xjsb_btn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjsb);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        // A single progress dialog is made here and reused for every submit, and the request
        // callbacks dismiss it.
        mAlertDialog = new SpotsDialog(this);
        common_title_tv.setText("灾情隐患上报");
        loc_info = (TextView) findViewById(R.id.loc_info);
        unit = (TextView) findViewById(R.id.unit);
        didian = (EditText) findViewById(R.id.didian);
        // This is the same area name that submit sends as the unit parameter, so the shown value
        // and the sent value match.
        unit.setText(((MyApplication) getApplication()).getAreaname());
        mFileAdderView = (FileAdderView) findViewById(R.id.mFileAdderView);
        setLocationInfo(loc_info);
        fileAdder = new FileAdder(this, true, true, false, cameraFile);
        xjsb_btn = (Button) findViewById(R.id.xjsb_btn);
        task_delivery_spinner2 = (Spinner) findViewById(R.id.task_delivery_spinner2);
        task_delivery_time=(TextView)findViewById(R.id.task_delivery_time);
        task_delivery_spinner5 = (Spinner) findViewById(R.id.task_delivery_spinner5);
        task_delivery_title = (EditText) findViewById(R.id.task_delivery_title);
        task_delivery_desc = (EditText) findViewById(R.id.task_delivery_desc);
        task_delivery_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limit the description to 200 characters
                if (s.length() > 200) {
                    // Drops the overflow from the text just inserted, in one setText.
                    int keep = start + count - (s.length() - 200);
                    // Example: a paste makes 205 characters with start 10 and count 10, so keep is
                    // 10 + 10 - 5 = 15, and the result is s[0,15) plus s[20,205), which is exactly
                    // 200 characters. setText calls this listener again, but the length is then
                    // 200 and the branch is skipped, so it does not recurse.
                    task_delivery_desc.setText(TextUtils.concat(s.subSequence(0, keep), s.subSequence(start + count, s.length())));
                    // setText moves the cursor to the start, so it is put back after what was kept
                    // of the insert.
                    task_delivery_desc.setSelection(keep);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // The shown date has day precision only. submit builds its own pubdate, with seconds, at
        // send time.
        task_delivery_time.setText(mSimpleDateFormat.format(new Date()));
        xjsb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and camera runs are ignored.
        if (RESULT_OK == resultCode) {
            // The path comes from the file adder owned by mFileAdderView, not from this activity's
            // fileAdder field. A null or empty path is ignored.
            String newPath = mFileAdderView.fileAdder.getResultFilePath(data);
            if (newPath != null && newPath.length() > 0) {
                boolean exist = false;
                // Duplicates are found by exact string equality against every path already listed,
                // so the same file reached through a different path string counts as new.
                for (String path : mFileAdderView.filePaths) {
                    if (path.equals(newPath)) {
                        exist = true;
                    }
                }
                if (exist) {
                    ToastUtils.showToast("该文件已选！不可重复选择。");
                } else {
                    mFileAdderView.addFile(newPath);
                }
            }
        }
    }

    /**
     * Hands the TextView to the application object before calling getLocation on it. submit later
     * reads bdLocation from that same object and covers the case where it is still null.
     */
    public void setLocationInfo(TextView loc_info) {
        ((MyApplication) getApplication()).locTextView = loc_info;
        ((MyApplication) getApplication()).getLocation();
    }
    /**
     * 提交
     */
    void submit(){
        // Checks run in order: title and description first, then place. A failing check only shows
        // a toast, and nothing is sent. Files and location are optional.
        if(TextUtils.isEmpty(task_delivery_title.getText())||TextUtils.isEmpty(task_delivery_desc.getText())){
            ToastUtils.showToast("标题内容必填");
        }else {
            if(TextUtils.isEmpty(didian.getText())){
                ToastUtils.showToast("地点必填");
            }else {
                RequestParams requestParams=new RequestParams(Apis.server()+"/app/dailywork/pubwork.shtml");
                // Files become parts named file1, file2 and so on, in the order mFileAdderView
                // lists them. With no files, no file parts are added.
                int i = 1;
                for (String s : mFileAdderView.filePaths) {
                    requestParams.addBodyParameter("file" + i, new File(s));
                    i++;
                }
                requestParams.setMultipart(true);
                requestParams.addBodyParameter("title",task_delivery_title.getText().toString());
                requestParams.addBodyParameter("descs",task_delivery_desc.getText().toString());
                requestParams.addBodyParameter("unit",((MyApplication)getApplication()).getAreaname());
                requestParams.addBodyParameter("hy",task_delivery_spinner2.getSelectedItem().toString());
                requestParams.addBodyParameter("unitaddress",didian.getText().toString());
                requestParams.addBodyParameter("userid",""+((MyApplication)x.app()).getUserid());
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                requestParams.addBodyParameter("pubdate",s.format(new Date()));
                // Coordinates go out as "longitude,latitude". If there is no location object yet,
                // "-1,-1" is sent instead.
                BDLocation mBDLocation=((MyApplication)getApplication()).bdLocation;
                if(mBDLocation!=null) {
                    requestParams.addBodyParameter("xy", mBDLocation.getLongitude()+ "," + mBDLocation.getLatitude());
                }else {
                    requestParams.addBodyParameter("xy", "-1,-1");
                }
                // The dialog stays up until onSuccess or onError dismisses it.
                mAlertDialog.show();
                x.http().post(requestParams,new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        mAlertDialog.dismiss();
                        try {
                            // optInt falls back to -1, so a reply without an error field counts as
                            // failure. Only an error value of 0 is success.
                            int error=result.optInt("error",-1);
                            if(error==0){
                                ToastUtils.showToast("提交成功");
                                clear();
                                finish();
                            }else {
                                ToastUtils.showToast("提交失败");
                            }
                        }catch (Exception e){
                            ToastUtils.showToast("提交失败");
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        mAlertDialog.dismiss();
                        ToastUtils.showToast("提交失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }

        }
    }
    /**
     * Resets only the title and description. The place, the spinner choice and the attached files
     * stay as they are.
     */
    void clear(){
        task_delivery_title.setText("");
        task_delivery_desc.setText("");
    }
}
