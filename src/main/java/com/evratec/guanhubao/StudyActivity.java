package com.evratec.guanhubao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StudyActivity extends BaseActivity implements View.OnClickListener{

    EditText study_keywords;
    LinearLayout study_cate1;
    LinearLayout study_cate2;
    RecyclerView study_cat_list1;
    RecyclerView study_cat_list2;
    TextView study_search;
    RecyclerView study_list;
    List<HashMap<String,String>> data = new ArrayList<>();
    List<String> cates1 = new ArrayList<>();
    List<String> cates2 = new ArrayList<>();
    MyAdapter1 mMyAdapter1;
    MyAdapter2 mMyAdapter2;
    MyAdapter3 mMyAdapter3;
    SpotsDialog loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("业务学习");
        study_cate1 = (LinearLayout)findViewById(R.id.study_cate1);
        study_cate2 = (LinearLayout)findViewById(R.id.study_cate2);
        study_keywords = (EditText)findViewById(R.id.study_keywords);
        study_search = (TextView)findViewById(R.id.study_search);
        study_list = (RecyclerView)findViewById(R.id.study_list);
        study_cat_list1 = (RecyclerView)findViewById(R.id.study_cat_list1);
        study_cat_list2 = (RecyclerView)findViewById(R.id.study_cat_list2);
        study_list.setLayoutManager(new LinearLayoutManager(StudyActivity.this,LinearLayoutManager.VERTICAL,false));
        study_cat_list1.setLayoutManager(new LinearLayoutManager(StudyActivity.this,LinearLayoutManager.VERTICAL,false));
        study_cat_list2.setLayoutManager(new LinearLayoutManager(StudyActivity.this,LinearLayoutManager.VERTICAL,false));
        mMyAdapter1 = new MyAdapter1();
        mMyAdapter2 = new MyAdapter2();
        mMyAdapter3 = new MyAdapter3();
        study_list.setAdapter(mMyAdapter1);
        study_cat_list1.setAdapter(mMyAdapter2);
        study_cat_list2.setAdapter(mMyAdapter3);
        loading = new SpotsDialog(StudyActivity.this);
        cates1.add("所有单位");
        cates1.add("民政局");
        cates1.add("公安局");
        cates1.add("林业局");
        cates1.add("交通局");
        cates1.add("司法局");
        cates1.add("建设局");
        cates1.add("药监局");
        cates2.add("所有类目");
        cates2.add("流程");
        cates2.add("政策");
        cates2.add("费用");
        cates2.add("联系");
        cates2.add("领导");
        cates2.add("招聘");
        study_cate1.setOnClickListener(this);
        study_cate2.setOnClickListener(this);
        getData();
    }
    private void  getData(){
        RequestParams mRequestParams = new RequestParams(Apis.server()+"/app/respmsg/page.do?pageNumber=1&pageSize=100&menuid=4");
        loading.show();
        x.http().get(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject mJSONObject) {
                try {
                    loading.dismiss();
                    JSONArray mJSONArray = mJSONObject.optJSONArray("data");
                    for (int i = 0; i < mJSONArray.length();i++){
                        JSONObject jsonObject = mJSONArray.getJSONObject(i);
                        HashMap<String, String> hm1 = new HashMap<>();
                        hm1.put("title", jsonObject.optString("title"));
                        JSONObject jsonObject1=jsonObject.optJSONObject("time");
                        String time =jsonObject1.optInt("month")+1+"月"+jsonObject1.optInt("date")+"日";
                        hm1.put("desc", time);
                        hm1.put("content",jsonObject.optString("content",""));
                        hm1.put("imgurl", Apis.server() + jsonObject.optString("url"));
                        data.add(hm1);
                    }
                    mMyAdapter1.notifyDataSetChanged();
                }catch (Exception e){ToastUtils.showToast("加载失败");}
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loading.dismiss();
                ToastUtils.showToast("加载失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.study_cate1:
                study_cat_list1.setVisibility(View.VISIBLE);
                study_cat_list2.setVisibility(View.GONE);
                break;
            case R.id.study_cate2:
                study_cat_list1.setVisibility(View.GONE);
                study_cat_list2.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
    }

    class Holder1 extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imageView;
        public TextView tv1;
        public TextView tv2;
        public Holder1(View itemView){
            super(itemView);
            // item layout: row -> [image, column -> [title, date]]
            imageView = (ImageView) ((LinearLayout)((LinearLayout) itemView).getChildAt(0)).getChildAt(0);
            tv1 = (TextView) ((LinearLayout)((LinearLayout)((LinearLayout)itemView).getChildAt(0)).getChildAt(1)).getChildAt(0);
            tv2 = (TextView) ((LinearLayout)((LinearLayout)((LinearLayout)itemView).getChildAt(0)).getChildAt(1)).getChildAt(1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            String content = (String) view.getTag();
            Intent intent = new Intent(StudyActivity.this,WebViewActivity.class);
            intent.putExtra("content","<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><title></title></head><body>"+content+"<br></body></html>");
            intent.putExtra("title","文章详情");
            startActivity(intent);
        }
    }

    class Holder2 extends RecyclerView.ViewHolder implements View.OnClickListener{
        public Holder2(View view){
            super(view);
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            study_cat_list1.setVisibility(View.GONE);
        }
    }

    class Holder3 extends RecyclerView.ViewHolder implements View.OnClickListener{
        public Holder3(View view){
            super(view);
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            study_cat_list2.setVisibility(View.GONE);
        }
    }

    class MyAdapter1 extends RecyclerView.Adapter<Holder1>{
        @Override
        public Holder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder1(LayoutInflater.from(StudyActivity.this)
                    .inflate(R.layout.study_list_item,parent,false));
        }

        @Override
        public void onBindViewHolder(Holder1 holder, int position) {
            String title = data.get(position).get("title");
            String desc = data.get(position).get("desc");
            String imgurl = data.get(position).get("imgurl");
            holder.tv1.setText(title);
            holder.tv2.setText(desc);
            holder.itemView.setTag(data.get(position).get("content"));
            x.image().bind(holder.imageView,imgurl,picImageOptions);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class MyAdapter2 extends RecyclerView.Adapter<Holder2>{
        @Override
        public Holder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder2(LayoutInflater.from(StudyActivity.this)
                    .inflate(android.R.layout.simple_list_item_1,parent,false));
        }

        @Override
        public void onBindViewHolder(Holder2 holder, int position) {
            ((TextView)holder.itemView).setText(cates1.get(position));
        }

        @Override
        public int getItemCount() {
            return cates1.size();
        }
    }

    class MyAdapter3 extends RecyclerView.Adapter<Holder3>{
        @Override
        public Holder3 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder3(LayoutInflater.from(StudyActivity.this)
                    .inflate(android.R.layout.simple_list_item_1,parent,false));
        }

        @Override
        public void onBindViewHolder(Holder3 holder, int position) {
            ((TextView)holder.itemView).setText(cates2.get(position));
        }

        @Override
        public int getItemCount() {
            return cates2.size();
        }
    }
}
