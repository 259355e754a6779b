/*
 * Lists the current user's records of one type between two dates. Both date fields start at today,
 * and tapping either opens a date picker seeded from its text. The search button and the first
 * load call getData with the two texts. getData fetches one page, rebuilds the shared data list
 * from the reply in reverse order and notifies the SimpleAdapter that displays it. The type comes
 * from the launching intent on every request.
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

public class XiaoFangDetailActivity extends BaseActivity implements View.OnClickListener {
    // ui
    ListView lv;
    TextView start_time;
    TextView end_time;
    TextView btn_search;

    //    data
    ArrayList<HashMap<String, String>> data;

    /**
     * Progress dialog shown while a query runs and hidden on success or error.
     */
    Dialog dialog;

    SimpleAdapter simpleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_fang_detail);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();

        common_title_tv.setText("记录");

        dialog = new SpotsDialog(this);

        lv = (ListView) findViewById(R.id.qiandao_jilu);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        btn_search = (TextView) findViewById(R.id.btn_search);

        // Both ends default to today in the yyyy-MM-dd form that getData sends and the pickers
        // parse back.
        String today = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        start_time.setText(today);
        end_time.setText(today);

        start_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        data = new ArrayList<HashMap<String, String>>();

        // The adapter keeps this list object, so getData clears and refills it in place rather
        // than replacing it. "date" and "content" fill the two TextViews of each row.
        simpleAdapter = new SimpleAdapter(this, data, R.layout.qiandao_list_item,
                new String[]{"date", "content"}, new int[]{R.id.qiandao_list_item_tv1, R.id.qiandao_list_item_tv2});
        lv.setAdapter(simpleAdapter);

        // The first load covers today only.
        getData(start_time.getText().toString(), end_time.getText().toString());
    }

    //    click 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time:
                // The picker starts at the date in the field; if the text does not parse,
                // Calendar.getInstance gives the current date instead.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Calendar calendar = null;
                try {
                    Date date = sdf.parse(start_time.getText().toString());
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                } catch (Exception ex) {
                    Date date = new Date();
                    calendar = Calendar.getInstance();
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.Theme_AppCompat_DayNight_Dialog,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The month is zero-based; month and day are padded to two digits,
                                // so the 5th of March is written as "2024-03-05". The query sends
                                // this text as is.
                                start_time.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                datePickerDialog.show();
                break;
            case R.id.end_time:
                // Same steps as for the start field, applied to the end date.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                Calendar calendar2 = null;
                try {
                    Date date2 = sdf2.parse(end_time.getText().toString());
                    calendar2 = Calendar.getInstance();
                    calendar2.setTime(date2);
                } catch (Exception ex) {
                    Date date2 = new Date();
                    calendar2 = Calendar.getInstance();
                }

                DatePickerDialog datePickerDialog2 = new DatePickerDialog(this, R.style.Theme_AppCompat_DayNight_Dialog,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                end_time.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                            }
                        },
                        calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DATE));
                datePickerDialog2.show();
                break;
            case R.id.btn_search:
                // Searches with the texts as shown; a start later than the end is sent unchanged.
                getData(start_time.getText().toString(), end_time.getText().toString());
                break;
        }
    }

//    获取数据

    void getData(String start_time, String end_time) {
        dialog.show();
        // The parameters hide the TextView fields, so this changes only the value sent.
        // "yyyy-MM-dd" becomes "yyyy-MM-dd 23:59:59", which includes the whole end day.
        end_time += " 23:59:59";

        RequestParams requestParams = new RequestParams(Apis.server() + "/app/unfire/page.shtml");
        requestParams.addBodyParameter("userid", ((MyApplication) x.app()).getUserid() + "");
        requestParams.addBodyParameter("startTime", start_time);
        requestParams.addBodyParameter("endTime", end_time);
        // Requests one page of at most 1000 records; anything beyond it is not fetched.
        requestParams.addBodyParameter("pageSize", 1000 + "");
        requestParams.addBodyParameter("pageNumber", 1 + "");
        requestParams.addBodyParameter("type", getIntent().getIntExtra("type", 0) + "");

        x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.hide();

                // optJSONArray returns null when "data" is missing. datas.length() then throws
                // inside the try after the list was cleared, so the list shows empty and the
                // failure toast appears.
                JSONArray datas = result.optJSONArray("data");

                try {
                    data.clear();

                    // Walks the array from its last element, so the server's last record is shown
                    // first.
                    for (int i = datas.length() - 1; i >= 0; i--) {
                        JSONObject object = datas.optJSONObject(i);
                        JSONObject time = object.optJSONObject("time");

                        HashMap<String, String> hm = new HashMap<String, String>();
                        // month is taken as zero-based, so month 2 and date 5 become "3/5". The +
                        // 1 is added to the number before the text joins, since the int sum is
                        // computed first.
                        hm.put("date", time.optInt("month") + 1 + "/" + time.optInt("date"));

                        // Times are not padded, so hours 9 and minutes 5 give "9:5". The type text
                        // follows with no space, then the mark on a new line.
                        String content = time.optInt("hours") + ":" + time.optInt("minutes") +
                                object.optString("type") + "\n" + object.optString("mark");

                        hm.put("content", content);
                        data.add(hm);
                    }

                    // An empty reply keeps the list empty and shows a notice.
                    if(data.size() == 0) {
                        ToastUtils.showToast("该时间段内没有记录");
                    }
                    simpleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // If parsing fails part way, the rows added before the failure stay and are
                    // shown.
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
