/*
 * Shows a study article list loaded from the server, with two drop-down lists of fixed unit and
 * category names. getData fetches one page of up to 100 articles into data, which ArticleAdapter
 * shows. Tapping a header shows its own drop-down and hides the other one. Tapping a drop-down row
 * hides that list again. Tapping an article opens WebViewActivity with the article's HTML content,
 * which travels from onBindViewHolder to the click handler in the row's tag.
 */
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
    /**
     * Article rows with the keys title, desc, content and imgurl. getData appends to this list and
     * ArticleAdapter reads it by position.
     */
    List<HashMap<String,String>> data = new ArrayList<>();
    /**
     * The two adapters read these lists for their row text and row counts. They are filled once in
     * initViews and never changed afterwards.
     */
    List<String> cates1 = new ArrayList<>();
    List<String> cates2 = new ArrayList<>();
    ArticleAdapter mArticleAdapter;
    UnitAdapter mUnitAdapter;
    CategoryAdapter mCategoryAdapter;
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
        mArticleAdapter = new ArticleAdapter();
        mUnitAdapter = new UnitAdapter();
        mCategoryAdapter = new CategoryAdapter();
        study_list.setAdapter(mArticleAdapter);
        study_cat_list1.setAdapter(mUnitAdapter);
        study_cat_list2.setAdapter(mCategoryAdapter);
        loading = new SpotsDialog(StudyActivity.this);
        // Hard-coded unit names; cates2 below holds the category names. Each adapter shows its
        // list in this order.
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
        // Requests page 1 with a page size of 100 and menuid 4. No further pages are asked for, so
        // at most one page of results reaches the list.
        RequestParams mRequestParams = new RequestParams(Apis.server()+"/app/respmsg/page.do?pageNumber=1&pageSize=100&menuid=4");
        loading.show();
        x.http().get(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject mJSONObject) {
                // Any exception in this block shows the load-failed toast. Rows already appended
                // stay in data, but the adapter is not notified on that path.
                try {
                    // Dismissed before parsing, so the spinner closes even if parsing throws.
                    loading.dismiss();
                    JSONArray mJSONArray = mJSONObject.optJSONArray("data");
                    for (int i = 0; i < mJSONArray.length();i++){
                        JSONObject jsonObject = mJSONArray.getJSONObject(i);
                        HashMap<String, String> hm1 = new HashMap<>();
                        hm1.put("title", jsonObject.optString("title"));
                        JSONObject jsonObject1=jsonObject.optJSONObject("time");
                        // The expression is evaluated left to right. optInt("month")+1 is integer
                        // addition first, and only then is the string appended, so month 4 gives
                        // "5月" and not "41月".
                        String time =jsonObject1.optInt("month")+1+"月"+jsonObject1.optInt("date")+"日";
                        hm1.put("desc", time);
                        hm1.put("content",jsonObject.optString("content",""));
                        // The article's url field is treated as a path and joined onto the server
                        // address.
                        hm1.put("imgurl", Apis.server() + jsonObject.optString("url"));
                        data.add(hm1);
                    }
                    mArticleAdapter.notifyDataSetChanged();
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
                // The two lists are shown one at a time: opening one always hides the other.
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

    class ArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imageView;
        public TextView tv1;
        public TextView tv2;
        /**
         * The fixed child indexes below must match study_list_item. If a view is added or moved in
         * that layout, these casts fail or pick the wrong views.
         */
        public ArticleHolder(View itemView){
            super(itemView);
            // item layout: row -> [image, column -> [title, date]]
            imageView = (ImageView) ((LinearLayout)((LinearLayout) itemView).getChildAt(0)).getChildAt(0);
            tv1 = (TextView) ((LinearLayout)((LinearLayout)((LinearLayout)itemView).getChildAt(0)).getChildAt(1)).getChildAt(0);
            tv2 = (TextView) ((LinearLayout)((LinearLayout)((LinearLayout)itemView).getChildAt(0)).getChildAt(1)).getChildAt(1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag is the article's HTML content, set for this row in
            // ArticleAdapter.onBindViewHolder.
            String content = (String) view.getTag();
            Intent intent = new Intent(StudyActivity.this,WebViewActivity.class);
            // The fragment is wrapped in a full UTF-8 page with a device-width viewport that has
            // zoom turned off, before it is passed as the "content" extra.
            intent.putExtra("content","<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><title></title></head><body>"+content+"<br></body></html>");
            intent.putExtra("title","文章详情");
            startActivity(intent);
        }
    }

    class UnitHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public UnitHolder(View view){
            super(view);
            // The rows are given a plain white background in code, because the stock list row
            // layout is used here.
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only hides the unit list. The tapped row's text is not read here.
            study_cat_list1.setVisibility(View.GONE);
        }
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public CategoryHolder(View view){
            super(view);
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            study_cat_list2.setVisibility(View.GONE);
        }
    }

    class ArticleAdapter extends RecyclerView.Adapter<ArticleHolder>{
        @Override
        public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleHolder(LayoutInflater.from(StudyActivity.this)
                    .inflate(R.layout.study_list_item,parent,false));
        }

        @Override
        public void onBindViewHolder(ArticleHolder holder, int position) {
            String title = data.get(position).get("title");
            String desc = data.get(position).get("desc");
            String imgurl = data.get(position).get("imgurl");
            holder.tv1.setText(title);
            holder.tv2.setText(desc);
            // The content is stored on the row view so that ArticleHolder.onClick can read it. A
            // recycled holder gets the tag of its new position on each bind.
            holder.itemView.setTag(data.get(position).get("content"));
            // xUtils loads the image into the row, using picImageOptions, which this class does
            // not declare.
            x.image().bind(holder.imageView,imgurl,picImageOptions);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class UnitAdapter extends RecyclerView.Adapter<UnitHolder>{
        @Override
        public UnitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of android.R.layout.simple_list_item_1 is a single TextView, which is why
            // onBindViewHolder casts itemView straight to TextView.
            return new UnitHolder(LayoutInflater.from(StudyActivity.this)
                    .inflate(android.R.layout.simple_list_item_1,parent,false));
        }

        @Override
        public void onBindViewHolder(UnitHolder holder, int position) {
            ((TextView)holder.itemView).setText(cates1.get(position));
        }

        @Override
        public int getItemCount() {
            // The row count follows cates1, so adding a name there adds a row.
            return cates1.size();
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder>{
        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(StudyActivity.this)
                    .inflate(android.R.layout.simple_list_item_1,parent,false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            ((TextView)holder.itemView).setText(cates2.get(position));
        }

        @Override
        public int getItemCount() {
            return cates2.size();
        }
    }
}
