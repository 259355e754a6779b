/*
 * Shows a news page with a strip of category tabs, a two-image carousel and a list filled by one
 * server request. initViews builds the views and the shared arrayList, attaches a SimpleAdapter
 * over it, then calls getData. getData's callback appends parsed rows to arrayList and refreshes
 * the adapter. Tapping a row opens WebViewActivity with that row's title and its content wrapped
 * in an HTML page. A SpotsDialog is shown while the request runs, and both success and error
 * dismiss it.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evratec.guanhubao.custom.CarouselView;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新闻列表页
 */

public class NewsActivity extends BaseActivity {
    ListView news_lv;
    ListView news_lv2;
    LinearLayout activity_news_content;
    TabLayout tabLayout;
    CarouselView mCarouselView2;
    AlertDialog alertDialog;
    /**
     * Each label becomes one tab, added in this order by initViews.
     */
    String[] newsCategroy = new String[]{"头条",
            "社会",
            "娱乐",
            "科技",
            "NBA",
            "体育",
            "央视",
            "卫视",
            "国外",
            "国内",
            "日本"};
    /**
     * Holds the list rows read by mSimpleAdapter, the item click listener and MyAdapter. Rows
     * filled by onSuccess hold "title", "url", "content" and "respId" as strings.
     */
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * Binds only the "title" key to list_item1_tv1. The other keys ride along in the map so the
     * click listener can read "content".
     */
    SimpleAdapter mSimpleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("新闻");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (String categroy : newsCategroy) {
            tabLayout.addTab(tabLayout.newTab().setText(categroy));
        }
        mCarouselView2 = (CarouselView) findViewById(R.id.mCarouselView2);
        ImageView banner1 = new ImageView(this);
        ImageView banner2 = new ImageView(this);
        banner1.setBackgroundResource(R.drawable.banner01);
        banner2.setBackgroundResource(R.drawable.banner02);
        mCarouselView2.addBanner(banner1);
        mCarouselView2.addBanner(banner2);
        news_lv = (ListView) findViewById(R.id.news_lv);
        arrayList = new ArrayList<HashMap<String, String>>();
        // The adapter wraps arrayList itself rather than a copy, so rows appended later appear
        // once notifyDataSetChanged is called.
        mSimpleAdapter = new SimpleAdapter(this, arrayList, R.layout.list_item1,
                new String[]{"title"}, new int[]{R.id.list_item1_tv1});
        news_lv.setAdapter(mSimpleAdapter);
        news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                // The click position is used directly as the index into arrayList, the same list
                // the adapter draws from.
                intent.putExtra("title", arrayList.get(position).get("title"));
                // The content is placed in a minimal HTML document with a utf-8 charset, so
                // WebViewActivity gets a whole page. optString yields "" for a missing key, so
                // such a row opens an empty body.
                intent.putExtra("content", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + arrayList.get(position).get("content") + "</body></html>");
                startActivity(intent);
            }
        });
        // The dialog must exist before getData, because getData shows it straight away.
        alertDialog = new SpotsDialog(this);
        getData();
    }

    /**
     * Issues a GET with menuid=3 and the user id from MyApplication. Each call appends to
     * arrayList rather than replacing its rows.
     */
    void getData() {
        alertDialog.show();
        RequestParams requestParams = new RequestParams(Apis.server() + "/user/app/respmsgList1.shtml?menuid=3&userid="+((MyApplication)x.app()).getUserid());
        x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                alertDialog.dismiss();
                ToastUtils.showToast("获取数据失败");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                alertDialog.dismiss();
                try {
                    // If "data" is missing or an entry is malformed, the rows read so far are shown
                    // and the failure is told to the user.
                    JSONArray array = result.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        JSONObject object = array.optJSONObject(i);
                        hm.put("title", object.optString("title"));
                        hm.put("url", object.optString("url"));
                        hm.put("content", object.optString("content"));
                        // optInt gives 0 when respId is missing or not numeric, which is stored as
                        // the string "0".
                        hm.put("respId", object.optInt("respId") + "");
                        arrayList.add(hm);
                    }
                    mSimpleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // The adapter is still refreshed here, so rows parsed before the failure are
                    // shown.
                    mSimpleAdapter.notifyDataSetChanged();
                    ToastUtils.showToast("获取数据失败");
                }
            }
        });
    }


    /**
     * Row adapter over the same arrayList that draws each row from "str1" and "str2" and uses the
     * view-holder pattern.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {

            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so ids are stable only while rows are not reordered or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder mHolder;
            // A view is inflated, and its Holder created and stored as the tag, only when there is
            // no recycled view. A recycled view reuses the Holder from its tag.
            if (convertView == null) {
                convertView = View.inflate(NewsActivity.this, R.layout.list_item1, null);
                mHolder = new Holder();
                mHolder.list_item1_tv1 = (TextView) convertView.findViewById(R.id.list_item1_tv1);
                mHolder.list_item1_tv2 = (TextView) convertView.findViewById(R.id.list_item1_tv2);
                mHolder.list_item1_iv = (ImageView) convertView.findViewById(R.id.list_item1_iv);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }
            HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
            mHolder.list_item1_tv1.setText(hm.get("str1"));
            mHolder.list_item1_tv2.setText(hm.get("str2"));
            // Visibility is set in both branches because a recycled view keeps the state of its
            // previous row. INVISIBLE still keeps tv2's space, so every row has the same height.
            if (position == 0) {
                mHolder.list_item1_tv2.setVisibility(View.VISIBLE);
            } else {
                mHolder.list_item1_tv2.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the three child views of one inflated row so findViewById runs once per view.
         */
        class Holder {
            ImageView list_item1_iv;
            TextView list_item1_tv1;
            TextView list_item1_tv2;
        }
    }
}
