/*
 * Lists the villagers returned by the server's villager list endpoint in a two-line list. When
 * started to choose a party, it returns the tapped villager's name. loadData runs on every resume,
 * so the list is fetched on first show and again after returning from VillagerAddActivity. The
 * data list is shared with the adapter, so loadData rebuilds it in place and then notifies the
 * adapter.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The villagers kept on the server. Started with "choose_dangshiren" a tap returns the villager's
 * "name" with RESULT_OK; "添加" opens VillagerAddActivity.
 */
public class VillagerManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView villager_list;
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    SimpleAdapter simpleAdapter;
    /**
     * Set from the "choose_dangshiren" extra; it switches the title and decides whether a tap
     * returns a result.
     */
    boolean chooseDangshiren;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_villager_manage);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        chooseDangshiren = getIntent().getBooleanExtra("choose_dangshiren", false);
        common_title_tv.setText(chooseDangshiren ? "选择当事人" : "村民管理");
        // The add button is shown in both modes.
        common_right_tv.setText("添加");
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VillagerManageActivity.this, VillagerAddActivity.class));
            }
        });
        villager_list = (ListView) findViewById(R.id.villager_list);
        // Each row binds the map's "name" and "info" values to the two text views; the adapter
        // reads data directly.
        simpleAdapter = new SimpleAdapter(this, data, R.layout.villager_list_item,
                new String[]{"name", "info"}, new int[]{R.id.villager_list_item_name, R.id.villager_list_item_info});
        villager_list.setAdapter(simpleAdapter);
        villager_list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    void loadData() {
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/villager/list.shtml");
        x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Old rows are cleared before parsing, so a reload replaces the list instead of
                // adding to it.
                data.clear();
                JSONArray villagers = result.optJSONArray("data");
                // A missing "data" array gives an empty list and the toast below, not an error.
                for (int i = 0; villagers != null && i < villagers.length(); i++) {
                    JSONObject villager = villagers.optJSONObject(i);
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("name", villager.optString("name"));
                    // The info line joins household and phone: household "A" and phone "123" give
                    // "户主：A  123". Absent fields come out as empty strings.
                    hm.put("info", "户主：" + villager.optString("household") + "  " + villager.optString("phone"));
                    data.add(hm);
                }
                if (data.size() == 0) {
                    ToastUtils.showToast("暂无村民信息");
                }
                simpleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure, the rows already shown stay on screen.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside choose mode a tap does nothing. The position indexes data directly, which
        // matches the adapter's rows.
        if (chooseDangshiren) {
            setResult(RESULT_OK, new Intent().putExtra("name", data.get(position).get("name")));
            finish();
        }
    }
}
