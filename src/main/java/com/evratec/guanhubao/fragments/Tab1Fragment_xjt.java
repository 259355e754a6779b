/*
 * Builds the home tab as three grids of six menu tiles each. makeData fills them from the s1, s2
 * and s3 label arrays, paired with parallel drawable arrays. Each grid has a click listener that
 * speaks the tapped label through the offline speech helper and then starts the activity chosen by
 * the tile's position. The inflated view is cached in a field, so the layout, adapters and
 * listeners are built only on the first onCreateView. One tile opens the dialer and calls
 * reoprtToServer, which posts the user id and the last location held by the application object.
 */
package com.evratec.guanhubao.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evratec.guanhubao.ContactsActivity;
import com.evratec.guanhubao.DzwlActivity;
import com.evratec.guanhubao.EmergencyTaskActivity;
import com.evratec.guanhubao.ForumActivity;
import com.evratec.guanhubao.GongzuorizhiActivity;
import com.evratec.guanhubao.GuijiActivity;
import com.evratec.guanhubao.InfoReportActivity;
import com.evratec.guanhubao.JpushDevileryActivity;
import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.NotificationDeliveryActivity;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.ShimingActivity;
import com.evratec.guanhubao.SignActivity;
import com.evratec.guanhubao.StudyActivity;
import com.evratec.guanhubao.TaskDeliveryActivity;
import com.evratec.guanhubao.XjsbActivity;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SpeechUtilOffline;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Tab1Fragment_xjt extends Fragment {

	/**
	 * Cached root view; once it is non-null, later onCreateView calls return it unchanged instead
	 * of inflating again.
	 */
	View view;
	GridView tab1_gv1,tab1_gv2,tab1_gv3;
	/**
	 * Labels for the first grid. Index i is both the grid position passed to the click listener
	 * and the text spoken, so reordering this array changes which activity each tile opens. Its
	 * length must match res_id1 in makeData.
	 */
	String[] s1={"巡林上报","紧急任务","电子围栏","紧急求救","巡林轨迹","巡林日志"};
	String[] s2={"人员考勤","通讯录","即时通信","工作轨迹","交流论坛","身份实名认证及信息采集"};
	String[] s3={"通知下发","任务分配","工作上报","消息推送","工作总结","业务学习"};
	
	/**
	 * Created once together with the cached view and shared by all three click listeners.
	 */
	private SpeechUtilOffline offline;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Guards the whole build so the first inflated hierarchy, with its adapters and listeners,
		// is reused for the fragment's lifetime.
		if (view == null) {
			
			offline = new SpeechUtilOffline(getActivity());
			
			// The cast requires the root element of the tab1 layout to be a LinearLayout.
			view = (LinearLayout) inflater.inflate(R.layout.tab1, null);
			
			TextView common_title_tv=(TextView) view.findViewById(R.id.common_title_tv);
			common_title_tv.setText("首页");
			((ImageView)view.findViewById(R.id.common_left_iv)).setVisibility(View.INVISIBLE);
			tab1_gv1=(GridView) view.findViewById(R.id.tab1_gv1);
			tab1_gv2=(GridView) view.findViewById(R.id.tab1_gv2);
			tab1_gv3=(GridView) view.findViewById(R.id.tab1_gv3);
			
			// Must run after the three grids are looked up, because makeData sets their adapters.
			makeData();
			
			tab1_gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Speaks the label before navigating; position indexes s1 directly, so this
					// grid must hold no more items than s1 has entries.
					offline.play(s1[position]);
					switch (position) {
					case 0:
						Intent intent0=new Intent(getActivity(), XjsbActivity.class);
						getActivity().startActivity(intent0);
						break;
					case 1://紧急任务
						Intent intent4=new Intent(getActivity(),EmergencyTaskActivity.class);
					// Passes a fixed "chengdu" extra to EmergencyTaskActivity.
					intent4.putExtra("chengdu", "紧急");
						getActivity().startActivity(intent4);
						break;
					case 2://电子围栏
						Intent intent5=new Intent(getActivity(),DzwlActivity.class);
						getActivity().startActivity(intent5);
						break;
					case 3: //紧急求救
						// ACTION_DIAL only opens the dialer with the number filled in and does not
						// place the call. The server report below is sent whether or not the user
						// then calls.
						Intent intent6 = new Intent(Intent.ACTION_DIAL);  
				         Uri data = Uri.parse("tel:" + "110");  
				         intent6.setData(data);  
				         getActivity().startActivity(intent6);  
				         reoprtToServer();  
						break;
					case 4:
						Intent intent2=new Intent(getActivity(), GuijiActivity.class);
						getActivity().startActivity(intent2);
						break;
					case 5:
						Intent intent3=new Intent(getActivity(), GongzuorizhiActivity.class);
						getActivity().startActivity(intent3);
						break;
					default:
						ToastUtils.showToast("开发中...");
						break;
					}
					
				}
			});
			
			tab1_gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions 1 and 2 both open ContactsActivity.
					offline.play(s2[position]);
					switch (position) {
					case 0:
						getActivity().startActivity(new Intent(getActivity(), SignActivity.class));
						break;
					case 1://通讯录
						getActivity().startActivity(new Intent(getActivity(), com.evratec.guanhubao.ContactsActivity.class));
						break;
					case 2://即时通信
						getActivity().startActivity(new Intent(getActivity(), com.evratec.guanhubao.ContactsActivity.class));
						break;
					case 3:
						getActivity().startActivity(new Intent(getActivity(), GuijiActivity.class));
						break;
					case 4://交流论坛
						getActivity().startActivity(new Intent(getActivity(), ForumActivity.class));
						break;
					case 5:
						getActivity().startActivity(new Intent(getActivity(), ShimingActivity.class));
						break;
					case 7:
						getActivity().startActivity(new Intent(getActivity(), GongzuorizhiActivity.class));
						break;
					default:
						break;
					}
				}
			});
			
			tab1_gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Position 4 has no case in this switch and falls to the default toast.
					offline.play(s3[position]);
					switch (position) {
					case 0:
						Intent intent0=new Intent(getActivity(),NotificationDeliveryActivity.class);
						getActivity().startActivity(intent0);
						break;
					case 1://任务分配
						Intent intent1=new Intent(getActivity(),TaskDeliveryActivity.class);
						getActivity().startActivity(intent1);
						break;
					case 2://工作上报
						Intent intent2=new Intent(getActivity(),InfoReportActivity.class);
						getActivity().startActivity(intent2);
						break;
					case 3://消息推送
						Intent intent3=new Intent(getActivity(),JpushDevileryActivity.class);
						getActivity().startActivity(intent3);
						break;
					case 5://业务学习
						Intent intent5=new Intent(getActivity(),StudyActivity.class);
						getActivity().startActivity(intent5);
						break;
					default:
						ToastUtils.showToast("开发中...");
						break;
					}
					
				}
			});
	
		}
		
		return view;
	}

	/**
	 * 上报紧急求救及当前位置
	 */
	private void reoprtToServer() {
		// Form POST to the configured server base plus the alarm save path.
		RequestParams mRequestParams = new RequestParams(Apis.server()+"/app/alarm/save.shtml");
		// Prefixing "" converts the user id to its string form whatever its type.
		mRequestParams.addBodyParameter("police.policeid", ""+((MyApplication) x.app()).getUserid());
		mRequestParams.addBodyParameter("tophone", "110");
		// Location cached on the application object; it is null until a fix has been stored there.
		BDLocation mBDLocation=((MyApplication) x.app()).bdLocation;
		if(mBDLocation!=null){
			// Sent longitude first, e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9".
			mRequestParams.addBodyParameter("location", mBDLocation.getLongitude()+","+mBDLocation.getLatitude());
		}
		else{
			// Keeps the same two-field format when there is no fix, with -1 in both places.
			mRequestParams.addBodyParameter("location", "-1,-1");
		}
		// A failed report is shown to the user; it is not retried.
		x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {

			// The response body is ignored, so a successful report gives the user no feedback.
			@Override
			public void onSuccess(JSONObject result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showToast("提交失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 制作数据
	 */
	void makeData(){
		// One list of maps per grid. MenuGridAdapter reads back the "title" and "icon" keys, so
		// the key names must match in both places.
		ArrayList<HashMap<String, Object>> arrayList1=new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> arrayList2=new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> arrayList3=new ArrayList<HashMap<String,Object>>();
		// Parallel to s1: res_id1[i] is the icon for s1[i]. A shorter array would throw
		// ArrayIndexOutOfBoundsException in the loops below.
		int res_id1[]={R.drawable.aaaa1,R.drawable.aaaa2,R.drawable.aaaa3,R.drawable.aaaa10,R.drawable.aaaa11,R.drawable.aaaa12};
		int res_id2[]={R.drawable.aaaa4,R.drawable.aaaa5,R.drawable.aaaa6,R.drawable.aaaa7,R.drawable.aaaa8,R.drawable.aaaa9};
		// The third grid reuses aaaa11 and aaaa12, which also appear in the first grid's icons.
		int res_id3[]={R.drawable.aaaa11,R.drawable.aaaa14,R.drawable.aaaa34,R.drawable.aaaa33,R.drawable.aaaa12,R.drawable.aaaa13};

		for(int i=0;i<s1.length;i++){
			HashMap<String, Object> hm=new HashMap<String, Object>();
			hm.put("title", s1[i]);
			hm.put("icon", res_id1[i]);
			arrayList1.add(hm);
		}
		for(int i=0;i<s2.length;i++){
			HashMap<String, Object> hm=new HashMap<String, Object>();
			hm.put("title", s2[i]);
			hm.put("icon", res_id2[i]);
			arrayList2.add(hm);
		}
		for(int i=0;i<s3.length;i++){
			HashMap<String, Object> hm=new HashMap<String, Object>();
			hm.put("title", s3[i]);
			hm.put("icon", res_id3[i]);
			arrayList3.add(hm);
		}
		
		
		tab1_gv1.setAdapter(new MenuGridAdapter(arrayList1));
		tab1_gv2.setAdapter(new MenuGridAdapter(arrayList2));
		tab1_gv3.setAdapter(new MenuGridAdapter(arrayList3));
	}
	
	/**
	 * Adapter over title/icon maps, shared by all three grids. It reuses row views through a
	 * Holder kept as each view's tag.
	 */
	class MenuGridAdapter extends BaseAdapter{
		ArrayList<HashMap<String, Object>> items;
		MenuGridAdapter(ArrayList<HashMap<String, Object>> items){
			this.items=items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, which is what the click listeners switch on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder = null;
			// A new row view is inflated and its children are looked up once into a Holder.
			// Recycled views take the else branch and get the Holder from the tag, skipping the
			// lookups.
			if(convertView==null){
				convertView=View.inflate(getActivity(), R.layout.tab1_menu_item, null);
				mHolder=new Holder();
				mHolder.menu_title=(TextView) convertView.findViewById(R.id.menu_title);
				mHolder.unread_num=(TextView) convertView.findViewById(R.id.unread_num);
				mHolder.menu_icon=(ImageView) convertView.findViewById(R.id.menu_icon);
				convertView.setTag(mHolder);
			}
			else{
				mHolder=(Holder) convertView.getTag();
			}
			// Unchecked cast; makeData adds only HashMap entries to every list.
			HashMap<String, Object> hm=(HashMap<String, Object>) getItem(position);
			mHolder.menu_title.setText((String)hm.get("title"));
			// Unboxes the Integer stored under "icon"; a missing key would throw a
			// NullPointerException here.
			mHolder.menu_icon.setImageResource((Integer)hm.get("icon"));
			return convertView;
		}
		
		/**
		 * Holds the child views of one row, so findViewById runs only when a row is first
		 * inflated.
		 */
		class Holder{
			TextView menu_title,unread_num;
			ImageView menu_icon;
		}
	}

	
}
