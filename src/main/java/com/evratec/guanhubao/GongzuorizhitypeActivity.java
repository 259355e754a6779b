/*
 * Shows four diary types in a three-column grid and returns the tapped label to its caller.
 * initData combines the parallel descs and imgs arrays by index into maps, and the adapter binds
 * each map to a cell and stores the label as the cell's tag. A tap puts that tag into the result
 * as the "type" extra, sets RESULT_OK and finishes, and GongzuorizhiAddActivity then shows the
 * label.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GongzuorizhitypeActivity extends BaseActivity {
	RecyclerView gzrz_list;
	MyAdapter mMyAdapter;
	ArrayList<HashMap<String, Object>> data;
	/**
	 * descs and imgs are parallel by index. initData loops over descs.length, so imgs must be at
	 * least as long.
	 */
	String[] descs= new String[]{"日报", "周报","月报", "拜访记录"};
	int[] imgs=new int[]{R.drawable.gzrz_type1,R.drawable.gzrz_type2,R.drawable.gzrz_type3,R.drawable.gzrz_type4};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongzuorizhitype);
		initViews();
	}
	@Override
	public void initViews() {
		initBaseActivityView();
		common_title_tv.setText("日志类型");
		gzrz_list=(RecyclerView)findViewById(R.id.gzrz_list);
		// Three columns place the four types as three cells in the first row and one in the
		// second.
		RecyclerView.LayoutManager layoutManager=new GridLayoutManager(this, 3);
		gzrz_list.setLayoutManager(layoutManager);
		initData();
		mMyAdapter=new MyAdapter(data);
		gzrz_list.setAdapter(mMyAdapter);
		mMyAdapter.notifyDataSetChanged();
	}
	/**
	 * Must run before MyAdapter is built, because the adapter keeps this list's reference.
	 */
	private void initData() {
		data=new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<descs.length;i++){
			HashMap<String, Object> hm=new HashMap<>();
			hm.put("img", imgs[i]);
			hm.put("desc", descs[i]);
			data.add(hm);
		}
	}
	
	
	class MyAdapter extends RecyclerView.Adapter<MyHolder>{

		ArrayList<HashMap<String, Object>> data;
		MyAdapter(ArrayList<HashMap<String, Object>> data){
			this.data=data;
		}
		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyHolder(LayoutInflater.from(GongzuorizhitypeActivity.this).inflate(R.layout.gzrz_type_item, parent, false));
		}
		@Override
		public void onBindViewHolder(MyHolder holder, int position) {
			HashMap<String, Object> hm=data.get(position);
			// The map values are typed Object, so the drawable id is unboxed from Integer and set
			// as the background.
			holder.img.setBackgroundResource((Integer)hm.get("img"));
			holder.tv.setText((CharSequence) hm.get("desc"));
			// The label is stored on the cell so that onClick can return it without looking up the
			// position.
			holder.itemView.setTag(hm.get("desc"));
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
		
	}
	class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		ImageView img;
		TextView tv;
		public MyHolder(View itemView) {
			super(itemView);
			img=(ImageView)((LinearLayout)itemView).getChildAt(0);
			tv=(TextView)((LinearLayout)itemView).getChildAt(1);
			itemView.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			Intent mIntent=new Intent();
			// Reads the tag set in onBindViewHolder. For example, tapping the third cell returns
			// 月报.
			mIntent.putExtra("type", (String)itemView.getTag());
			setResult(RESULT_OK,mIntent);
			finish();
		}
		
	}
}
