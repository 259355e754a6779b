/*
 * Lists the current user's sign-in records between two chosen dates, both of which default to
 * today. Tapping either date field opens a date picker that writes the date back as yyyy-MM-dd
 * text. Each search, and the first one run from initViews, reads both fields and sends them to the
 * server in getData. The JSON reply is turned into rows in the shared data list, and simpleAdapter
 * shows those rows. The spinner dialog is shown before each request and hidden when it succeeds or
 * fails.
 */
package com.evratec.guanhubao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SignRecordsActivity extends BaseActivity implements View.OnClickListener{

    TextView start_time;
    TextView end_time;
    TextView btn_search;
    ListView lv;
    Dialog dialog;
    /**
     * Rows for the list, each a map with the keys "date" and "content". simpleAdapter holds this
     * same list object, so getData fills it in place and then notifies the adapter.
     */
    ArrayList<HashMap<String,String>> data;
    SimpleAdapter simpleAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao_jilu);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("签到记录");
        common_right_iv.setBackgroundResource(R.drawable.home);
        common_right_iv.setVisibility(View.VISIBLE);
        common_right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = new SpotsDialog(SignRecordsActivity.this);
        lv = (ListView) findViewById(R.id.qiandao_jilu);
        start_time = (TextView)findViewById(R.id.start_time);
        end_time = (TextView)findViewById(R.id.end_time);
        btn_search = (TextView)findViewById(R.id.btn_search);
        // Both fields start with the same day. The first query therefore covers one day, from its
        // start up to the 23:59:59 that getData appends.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        start_time.setText(today);
        end_time.setText(today);
        start_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        data = new ArrayList<>();
        // SimpleAdapter copies the value under "date" into the first TextView of each row and
        // "content" into the second.
        simpleAdapter = new SimpleAdapter(SignRecordsActivity.this,data, R.layout.qiandao_list_item,
                new String[]{"date","content"},new int[]{R.id.qiandao_list_item_tv1,R.id.qiandao_list_item_tv2});
        lv.setAdapter(simpleAdapter);
        // Loads today's records as soon as the screen opens, before the user presses search.
        getData(start_time.getText().toString(),end_time.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_time:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar;
                try {
                    // The picker opens on the date already in the field. If the text cannot be
                    // parsed as yyyy-MM-dd, the catch block uses Calendar.getInstance(), so the
                    // picker opens on the current date.
                    Date date = sdf.parse(start_time.getText().toString());
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                }catch (Exception e){
                    Date date = new Date();
                    calendar = Calendar.getInstance();
                }
                DatePickerDialog dialog1 = new DatePickerDialog(SignRecordsActivity.this,R.style.Theme_AppCompat_DayNight_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from 0, so monthOfYear 2 is written as "03".
                        // Single-digit days are zero-padded to keep the yyyy-MM-dd form that the
                        // parse above and the server query expect.
                        start_time.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
                break;
            case R.id.end_time:
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar2;
                try {
                    Date date = sdf2.parse(end_time.getText().toString());
                    calendar2 = Calendar.getInstance();
                    calendar2.setTime(date);
                }catch (Exception e){
                    Date date = new Date();
                    calendar2 = Calendar.getInstance();
                }
                DatePickerDialog dialog2 = new DatePickerDialog(SignRecordsActivity.this,R.style.Theme_AppCompat_DayNight_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        end_time.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
                break;
            case R.id.btn_search:
                getData(start_time.getText().toString(),end_time.getText().toString());
                break;
            default:break;
        }
    }

    void getData(String startTime,String endTime){
        // Shown before the request. Only onSuccess and onError hide it; onCancelled leaves it
        // showing.
        dialog.show();
        // include the whole end day
        String _endTime = endTime + " 23:59:59";
        RequestParams requestParams = new RequestParams(Apis.server()+"/app/singsByTime.shtml");
        // The user id comes from the application object and is sent as text, made by concatenating
        // it with an empty string.
        requestParams.addBodyParameter("userid",""+((MyApplication)x.app()).getUserid());
        requestParams.addBodyParameter("startTime",startTime);
        requestParams.addBodyParameter("endTime",_endTime);
        x.http().post(requestParams, new Callback.CommonCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                dialog.hide();
                try {
                    // Clearing first makes each search replace the rows rather than add to them.
                    // An empty reply therefore leaves an empty list and the no-records toast.
                    data.clear();
                    for (int i = 0; i<result.length();i++){
                        JSONObject object = result.optJSONObject(i);
                        JSONObject time = object.optJSONObject("time");
                        HashMap<String,String> hm = new HashMap<>();
                        // The month read here is treated as counting from 0, so a record with
                        // month 0 and date 5 shows as "1/5".
                        hm.put("date",""+(time.optInt("month")+1)+"/"+time.optInt("date"));
                        // Hours and minutes are joined without padding, so 9 and 5 read "9:5". The
                        // record's type text and address follow them.
                        hm.put("content","于"+time.optInt("hours")+":"+time.optInt("minutes")+object.optString("type")+"(地点："+object.optString("address")+"）");
                        data.add(hm);
                    }
                    if(data.size()==0) ToastUtils.showToast("该时间段内没有签到记录");
                    simpleAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    simpleAdapter.notifyDataSetChanged();
                    ToastUtils.showToast("获取数据失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.hide();
                ToastUtils.showToast("获取数据失败");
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
