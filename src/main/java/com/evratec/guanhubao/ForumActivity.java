/*
 * Builds a forum screen with a TabLayout that holds one tab per entry of a fixed category array,
 * and a ListView of five hard-coded boards. onCreate inflates the layout before initViews runs,
 * because initViews looks up its views in that layout. initViews fills the shared arrayList field
 * and then attaches MyAdapter, which reads that field for every row. The tabs get no listener
 * here, so choosing a tab leaves the board list unchanged.
 */
package com.evratec.guanhubao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Forum screen: a tab row with one tab per category in categories and a list of five fixed
 * boards built in initViews.
 */
public class ForumActivity extends BaseActivity{

	TabLayout tabLayout2;
	ListView forum_lv;
	/**
	 * The array order sets the tab order left to right.
	 */
	String[] categories=new String[]{"社会","生活","情感","娱乐","财经","文学"};
	/**
	 * Holds the rows that MyAdapter shows. It is filled in initViews before the adapter is set, so
	 * getCount never sees it null.
	 */
	ArrayList<HashMap<String, String>> arrayList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		initViews();
	}
	@Override
	public void initViews() {
		// Runs before common_title_tv, a base-class field, is used on the next line.
		initBaseActivityView();
		common_title_tv.setText("交流论坛");
		
		tabLayout2=(TabLayout)findViewById(R.id.tabLayout2);
		forum_lv=(ListView)findViewById(R.id.forum_lv);
		// The first colour applies to unselected tabs and the second to the selected tab.
		tabLayout2.setTabTextColors(Color.parseColor("#444444"), Color.parseColor("#E60000"));
		tabLayout2.setSelectedTabIndicatorHeight(4);// 设置底部游标的高度
		tabLayout2.setSelectedTabIndicatorColor(Color.parseColor("#E60000"));// 设置底部游标的颜色
		// Tabs are added in array order, so the position of a category in categories is its tab
		// index.
		for(String category:categories){
			tabLayout2.addTab(tabLayout2.newTab().setText(category));
		}
		
		// Every row map must carry the keys name, desc and stats that getView reads; a missing key
		// gives a null text.
		arrayList=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map1=new HashMap<String, String>();
		map1.put("name", "天涯杂谈");
		map1.put("desc", "草根话题，杂谈制造");
		map1.put("stats", "主题111万，回帖222万");
		
		HashMap<String, String> map2=new HashMap<String, String>();
		map2.put("name", "国际观察");
		map2.put("desc", "前言、热门的国际话题探讨");
		map2.put("stats", "主题121万，回帖212万");
		
		HashMap<String, String> map3=new HashMap<String, String>();
		map3.put("name", "关天茶舍");
		map3.put("desc", "深刻、有趣的老牌思想论坛");
		map3.put("stats", "主题121万，回帖212万");
		
		HashMap<String, String> map4=new HashMap<String, String>();
		map4.put("name", "新闻众评");
		map4.put("desc", "众评新闻，最新、最热、最好玩");
		map4.put("stats", "主题121万，回帖212万");
		
		HashMap<String, String> map5=new HashMap<String, String>();
		map5.put("name", "头条新闻");
		map5.put("desc", "最好看的头条新闻");
		map5.put("stats", "主题121万，回帖212万");
		arrayList.add(map1);
		arrayList.add(map2);
		arrayList.add(map3);
		arrayList.add(map4);
		arrayList.add(map5);
		// The adapter is attached only after all five maps are added, so the first layout pass
		// already shows five rows.
		forum_lv.setAdapter(new MyAdapter());
	}
	
	
	/**
	 * Reads the outer activity's arrayList directly, so the list and its rows always refer to the
	 * same data.
	 */
	class MyAdapter extends BaseAdapter{

		public MyAdapter() {
		}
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
			// A row's id is its position, because the maps carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			// convertView is null only when the ListView has no row to recycle. The row is then
			// inflated once and its child views are cached in a Holder stored as the tag; a
			// recycled row reuses that tag and skips the lookups.
			if(convertView==null){
				convertView=View.inflate(ForumActivity.this, R.layout.list_item5, null);
				mHolder=new Holder();
				mHolder.list_item5_tv1=(TextView)convertView.findViewById(R.id.list_item5_tv1);
				mHolder.list_item5_tv2=(TextView)convertView.findViewById(R.id.list_item5_tv2);
				mHolder.list_item5_tv3=(TextView)convertView.findViewById(R.id.list_item5_tv3);
				mHolder.list_item5_iv=(ImageView)convertView.findViewById(R.id.list_item5_iv);
				convertView.setTag(mHolder);
			}else{
				mHolder=(Holder)convertView.getTag();
			}
			// This unchecked cast holds because every element added in initViews is a
			// HashMap<String,String>.
			HashMap<String, String> hashMap=(HashMap<String, String>)getItem(position);
			mHolder.list_item5_tv1.setText(hashMap.get("name"));
			mHolder.list_item5_tv2.setText(hashMap.get("desc"));
			mHolder.list_item5_tv3.setText(hashMap.get("stats"));
			return convertView;
		}
		/**
		 * Caches the four child views of list_item5 so that getView avoids calling findViewById
		 * for each recycled row.
		 */
		class Holder{
			TextView list_item5_tv1;
			TextView list_item5_tv2;
			TextView list_item5_tv3;
			ImageView list_item5_iv;
		}
	}
}
