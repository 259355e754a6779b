/*
 * Shows a job list screen with a search field, three filter spinners filled from string arrays,
 * and a list built from a fixed in-memory set of entries. initViews wires the views, fills
 * arrayList through makeData and only then sets the adapter. That order matters, because the
 * adapter reads arrayList on every call. The spinners and the search field get no listeners here.
 */
package com.evratec.guanhubao;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 招聘首页
 */
public class JobActivity extends BaseActivity {
	EditText job_search;
	ImageView job_left_iv;
	Spinner job_sp1, job_sp2, job_sp3;
	ListView job_lv;
	ArrayList<HashMap<String, String>> arrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job);
		initViews();
	}

	@Override
	public void initViews() {
		job_search = (EditText) findViewById(R.id.job_search);
		job_left_iv = (ImageView) findViewById(R.id.job_left_iv);
		job_sp1 = (Spinner) findViewById(R.id.job_sp1);
		job_sp2 = (Spinner) findViewById(R.id.job_sp2);
		job_sp3 = (Spinner) findViewById(R.id.job_sp3);
		job_lv = (ListView) findViewById(R.id.job_lv);
		
		Drawable drawable = getResources().getDrawable(R.drawable.search2);
		// The search icon is sized to 18 x 15 dp through setBounds, which setCompoundDrawables
		// needs because it draws with the drawable's bounds.
		int h = (int) Apis.dpToPX(this, 15), w = (int) Apis.dpToPX(this, 18);
		drawable.setBounds(0, 0, w, h);
		job_search.setCompoundDrawables(drawable, null, null, null);
		job_search.setCompoundDrawablePadding((int) Apis.dpToPX(this, 5));
		
		job_left_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each spinner shows its array through the spinner1 layout, with the text placed in
		// spinner1_tv.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner1, R.id.spinner1_tv, getResources().getStringArray(R.array.paixu));
		job_sp1.setAdapter(adapter1);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner1, R.id.spinner1_tv, getResources().getStringArray(R.array.xinzi));
		job_sp2.setAdapter(adapter2);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.spinner1, R.id.spinner1_tv, getResources().getStringArray(R.array.more));
		job_sp3.setAdapter(adapter3);
		
		makeData();
		job_lv.setAdapter(new MyAdapter());
	}
	
	void makeData(){
		// Builds 16 rows from 4 maps. Rows reuse the same map objects, so editing one map changes
		// every row that shares it.
		arrayList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm1 = new HashMap<String, String>();
		HashMap<String, String> hm2 = new HashMap<String, String>();
		HashMap<String, String> hm3 = new HashMap<String, String>();
		HashMap<String, String> hm4 = new HashMap<String, String>();
		hm1.put("title", "客服专员5k+包住宿+五险一金");
		hm1.put("company", "南京万家购健康咨询有限公司");
		hm2.put("title", "JAVA软件开发工程师");
		hm2.put("company", "南京森赛尔信息科技有限公司");
		hm3.put("title", "酒店内部招按摩师保底6万可日结");
		hm3.put("company", "苏州茂源酒店管理有限公司");
		hm4.put("title", "web/h5前端开发工程师定岗实");
		hm4.put("company", "中青中关村软件人才基");
		arrayList.add(hm1);arrayList.add(hm2);arrayList.add(hm3);arrayList.add(hm4);
		arrayList.add(hm1);arrayList.add(hm2);arrayList.add(hm3);arrayList.add(hm1);
		arrayList.add(hm1);arrayList.add(hm2);arrayList.add(hm3);arrayList.add(hm4);
		arrayList.add(hm2);arrayList.add(hm3);arrayList.add(hm4);arrayList.add(hm4);
	}

	/**
	 * Adapter over arrayList that recycles rows through a Holder stored as the row view's tag.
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (null == convertView) {
				// Inflates a new row only when no recycled view is offered; otherwise the recycled
				// view's Holder is reused.
				convertView = View.inflate(JobActivity.this, R.layout.list_item6, null);
				mHolder = new Holder();
				mHolder.list_item6_tv1 = (TextView) convertView.findViewById(R.id.list_item6_tv1);
				mHolder.list_item6_tv2 = (TextView) convertView.findViewById(R.id.list_item6_tv2);
				mHolder.list_item6_iv1 = (ImageView) convertView.findViewById(R.id.list_item6_iv1);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			
			HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
			// The marker image is shown only for the first four positions. Visibility is set in
			// both branches because recycled rows keep their previous state.
			if(position < 4){
				mHolder.list_item6_iv1.setVisibility(View.VISIBLE);
			}else{
				mHolder.list_item6_iv1.setVisibility(View.INVISIBLE);
			}
			mHolder.list_item6_tv1.setText(hm.get("title"));
			mHolder.list_item6_tv2.setText(hm.get("company"));
			return convertView;
		}
		/**
		 * Caches the row's views so that findViewById is skipped when a row is reused.
		 */
		class Holder {
			ImageView list_item6_iv1;
			TextView list_item6_tv1,list_item6_tv2;
		}
	}
}
