/*
 * Shows the signed-in user's tasks on two swipeable pages, unfinished and finished, with a radio
 * group in the shared title bar kept in step with the pager. getTaskList fetches a JSON array from
 * the server and sorts each entry by its status into arrayList1 or arrayList2. Each list is read
 * directly by its MyAdapter, so the lists must change before notifyDataSetChanged is called.
 * Tapping an unfinished task opens TaskDetailActivity for a result, and an OK result clears both
 * lists and fetches them again.
 */
package com.evratec.guanhubao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * Page layout children are found by position: child 1 is the TabLayout, children 2 and 3 are the
 * empty-state views, and child 4 is the ListView.
 */
public class TaskListActivity extends BaseActivity {
	TabLayout tabLayout1,tabLayout2;
	String[] taskStates={"进行中","审核中","待分配"};
	ViewPager tasklist_viewpager;
	LinearLayout page1,page2;
	ArrayList<View> pageContainer=new ArrayList<View>();
	ListView page1_listview,page2_listview;
	AlertDialog alertDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		initViews();
	}

	@Override
	public void initViews() {
		initBaseActivityView();
		alertDialog=new SpotsDialog(this);
		common_radiogroup.setVisibility(View.VISIBLE);
		common_title_tv.setVisibility(View.GONE);
		common_radiogroup.check(R.id.common_radio1);
		common_radio1.setText("未完成");
		common_radio2.setText("已完成");
		tasklist_viewpager=(ViewPager) findViewById(R.id.tasklist_viewpager);
		page1=(LinearLayout) View.inflate(this, R.layout.tasklist_page1, null);
		// Both pages inflate the same layout, so the child indices used below hold for both.
		page2=(LinearLayout) View.inflate(this, R.layout.tasklist_page1, null);
		pageContainer.add(page1);
		pageContainer.add(page2);
		// Pages start in the empty state until getTaskList has data to show.
		setIfIsHasData(page1, false);
		setIfIsHasData(page2, false);
		page1_listview=(ListView) page1.getChildAt(4);
		page2_listview=(ListView) page2.getChildAt(4);
		tabLayout1=(TabLayout) page1.getChildAt(1);
		tabLayout2=(TabLayout) page2.getChildAt(1);
		tabLayout1.setTabTextColors(Color.parseColor("#444444"), 
				getResources().getColor(R.color.app_main_theme_color));
		tabLayout1.setSelectedTabIndicatorHeight(5);
		tabLayout1.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_main_theme_color));
		// Each page gets one tab per entry of taskStates, in array order.
		for(String val:taskStates){
			TabLayout.Tab tab=tabLayout1.newTab();
			tab.setText(val);
			tabLayout1.addTab(tab);
		}
		tabLayout2.setTabTextColors(Color.parseColor("#444444"), 
				getResources().getColor(R.color.app_main_theme_color));
		tabLayout2.setSelectedTabIndicatorHeight(5);
		tabLayout2.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_main_theme_color));
		for(String val:taskStates){
			TabLayout.Tab tab=tabLayout2.newTab();
			tab.setText(val);
			tabLayout2.addTab(tab);
		}
		tasklist_viewpager.setAdapter(new MyViewPagerAdapter(pageContainer));
		common_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.common_radio1:
					tasklist_viewpager.setCurrentItem(0);
					break;
				case R.id.common_radio2:
					tasklist_viewpager.setCurrentItem(1);
					break;
				default:
					break;
				}
				
			}
		});
		
	
		tasklist_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					common_radiogroup.check(R.id.common_radio1);
				}else{
					common_radiogroup.check(R.id.common_radio2);
				}
			}
		});
		ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> hm1=new HashMap<>();
		HashMap<String, String> hm2=new HashMap<>();
		HashMap<String, String> hm3=new HashMap<>();
		arrayList.add(hm1);
		arrayList.add(hm2);
		arrayList.add(hm3);
		SimpleAdapter simpleAdapter=new SimpleAdapter(this, arrayList, R.layout.list_item12, new String[]{}, new int[]{});
		page1_listview.setAdapter(simpleAdapter);
		page1_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(TaskListActivity.this,TaskDetailActivity.class);
				HashMap<String, String> hm=arrayList1.get(position);
				intent.putExtra("data",hm );
				// Request code 111 lets onActivityResult refresh the lists when the detail screen
				// returns RESULT_OK.
				startActivityForResult(intent, 111);
				
			}
		});
		page2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(TaskListActivity.this,TaskDetailActivity.class);
				HashMap<String, String> hm=arrayList2.get(position);
				intent.putExtra("data",hm );
				// Started without a result, so returning from a finished task does not trigger a
				// refresh.
				startActivity(intent);
				
			}
		});
		
		// The adapters keep references to arrayList1 and arrayList2, not copies, so later adds and
		// clears show up on the next notify.
		adapter1=new MyAdapter(arrayList1,this);
		adapter2=new MyAdapter(arrayList2,this);
		page1_listview.setAdapter(adapter1);
		page2_listview.setAdapter(adapter2);
		// Runs last because its callbacks use alertDialog, page1, page2 and both adapters set up
		// above.
		getTaskList();
	}
	
	private class MyViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> mListViews;

		public MyViewPagerAdapter(ArrayList mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		/**
		 * The page view is both added to the container and returned as its key, which
		 * isViewFromObject matches by identity.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public int getCount() {
			return mListViews.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	ArrayList<HashMap<String, String>> arrayList1=new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> arrayList2=new ArrayList<HashMap<String,String>>();
	MyAdapter adapter1,adapter2;
	/**
	 * true hides children 2 and 3 and false shows them; the ListView at child 4 is not touched.
	 */
	void setIfIsHasData(LinearLayout page,boolean hasData){
		if(hasData==true){
			page.getChildAt(2).setVisibility(View.GONE);
			page.getChildAt(3).setVisibility(View.GONE);
		}else{
			page.getChildAt(2).setVisibility(View.VISIBLE);
			page.getChildAt(3).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Appends to arrayList1 and arrayList2 without clearing them, so a caller that refetches must
	 * clear both first, as onActivityResult does. Every path that ends the request dismisses the
	 * dialog except onFinished, which does nothing.
	 */
	void getTaskList() {
		alertDialog.show();
		RequestParams requestParams=new RequestParams(Apis.server()+"/ycyj/app/task/show.shtml");
		// The user id from MyApplication is sent as a string under the key policeid.
		requestParams.addBodyParameter("policeid", ""+((MyApplication)getApplication()).getUserid());
		x.http().get(requestParams, new Callback.CommonCallback<JSONArray>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				alertDialog.dismiss();
				ToastUtils.showToast("获取任务列表失败");
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				alertDialog.dismiss();
				ToastUtils.showToast("获取任务列表失败");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONArray result) {
				alertDialog.dismiss();
				try {
					// Any missing or mistyped field makes getInt or getString throw, which ends
					// the loop. Entries parsed before that stay in the lists, the empty-state
					// update below is skipped, and the catch shows them and the failure.
					for (int i = 0; i <result.length(); i++) {
						JSONObject jsonObject=result.optJSONObject(i);
						HashMap<String, String> hashMap=new HashMap<>();
						// taskid is read as an int and stored as its decimal string, so every map
						// value is a String.
						hashMap.put("taskid", ""+jsonObject.getInt("taskid"));
						hashMap.put("title", jsonObject.getString("title"));
						hashMap.put("content", jsonObject.getString("content"));
						hashMap.put("createman", jsonObject.getString("createman"));
						hashMap.put("timeStr", jsonObject.getString("timeStr"));
						hashMap.put("level", jsonObject.getString("level"));
						hashMap.put("status", jsonObject.getString("status"));
						// Only a status exactly equal to "完成" goes to the finished list; any other
						// value, such as "进行中", goes to the unfinished list.
						if(jsonObject.getString("status").equalsIgnoreCase("完成")){
							arrayList2.add(hashMap);
						}else{
							arrayList1.add(hashMap);
						}
					}
					// An empty list shows the empty-state views. notifyDataSetChanged is called
					// only when the list has entries; onActivityResult notifies its clearing.
					if(arrayList1.size()==0){
						setIfIsHasData(page1, false);
					}else{
						setIfIsHasData(page1, true);
						adapter1.notifyDataSetChanged();
					}
					if(arrayList2.size()==0){
						setIfIsHasData(page2, false);
					}else{
						setIfIsHasData(page2, true);
						adapter2.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Entries parsed before the failure are shown, but the empty-state views keep
					// whatever state they had.
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
					ToastUtils.showToast("获取任务列表失败");
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK refreshes. Clearing and notifying before the fetch keeps
		// the list views from reading stale rows while the request runs.
		if(resultCode==Activity.RESULT_OK){
			arrayList1.clear();
			arrayList2.clear();
			adapter1.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
			getTaskList();
		}
	}
	
	/**
	 * Backs each page's ListView with one of the task lists, reading the map keys that getTaskList
	 * fills.
	 */
	class MyAdapter extends BaseAdapter{
		ArrayList<HashMap<String, String>> arrayList;
		Context context;
		MyAdapter(ArrayList<HashMap<String, String>> arrayList,Context context){
			this.arrayList=arrayList;
			this.context=context;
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
			// The row position doubles as the item id, because the maps hold no numeric key of
			// their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its Holder in the view tag, so findViewById runs only once per
			// inflated row.
			Holder mHolder;
			if(convertView==null){
				convertView=View.inflate(context, R.layout.list_item12, null);
				mHolder=new Holder();
				mHolder.list_item12_tv1=(TextView) convertView.findViewById(R.id.list_item12_tv1);
				mHolder.list_item12_tv2=(TextView) convertView.findViewById(R.id.list_item12_tv2);
				mHolder.list_item12_tv3=(TextView) convertView.findViewById(R.id.list_item12_tv3);
				convertView.setTag(mHolder);
			}else{
				mHolder=(Holder) convertView.getTag();
			}
			HashMap<String, String> hm=(HashMap<String, String>) getItem(position);
			mHolder.list_item12_tv1.setText(hm.get("title"));
			mHolder.list_item12_tv2.setText(hm.get("status"));
			// For createman "Li", timeStr "09:00" and level "高", the third line reads 负责人：Li, a
			// line break, then 09:00[高].
			mHolder.list_item12_tv3.setText("负责人："+hm.get("createman")+"\n"+hm.get("timeStr")+"["+hm.get("level")+"]");
			return convertView;
		}
		
		class Holder{
			TextView list_item12_tv1,list_item12_tv2,list_item12_tv3;
		}
	}
	
}
