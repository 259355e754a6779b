/*
 * Shows the work diary entries saved in the local xUtils database as a vertical RecyclerView, and
 * opens GongzuorizhiAddActivity to add one. loadData reads every WorkDiary row into the shared
 * data list, which the adapter holds by reference, and then refreshes the adapter and the
 * empty-state panel. loadData runs once during setup and again whenever the add screen returns
 * RESULT_OK. Each image thumbnail carries its file path as a tag, and tapping it opens that file
 * in an image viewer.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.guanhubao.model.WorkDiary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class GongzuorizhiActivity extends BaseActivity {
	/**
	 * The adapter keeps this same list object, so loadData refills it in place and never reassigns
	 * it.
	 */
	ArrayList<WorkDiary> data=new ArrayList<>();
	LinearLayout gzrz_nomsg;
	TextView gzrz_add;
	RecyclerView gzrz_list;
	MyAdapter mMyAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongzuorizhi);
		initViews();
	}
	@Override
	public void initViews() {
		initBaseActivityView();
		common_title_tv.setText("巡林日志");
		gzrz_nomsg=(LinearLayout)findViewById(R.id.gzrz_nomsg);
		gzrz_add=(TextView)findViewById(R.id.gzrz_add);
		// Stays hidden until loadData decides from the query result whether the list is empty.
		gzrz_nomsg.setVisibility(View.GONE);
		gzrz_list=(RecyclerView)findViewById(R.id.gzrz_list);
		RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		gzrz_list.setLayoutManager(layoutManager);
		mMyAdapter=new MyAdapter(data);
		gzrz_list.setAdapter(mMyAdapter);
		gzrz_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Intent mIntent=new Intent(GongzuorizhiActivity.this,GongzuorizhiAddActivity.class);
				// Request code 111 is not checked in onActivityResult; any RESULT_OK result
				// triggers a reload.
				startActivityForResult(mIntent,111);
			}
		});
		loadData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled add screen leaves the current list and panel as they are.
		if(resultCode==RESULT_OK){
			loadData();
		}
	}
	
	void loadData(){
		try {
			// Reads all WorkDiary rows from the database named by the base class's daoConfig. A
			// null result is handled like an empty one and shows the empty panel.
			List<WorkDiary> list=x.getDb(daoConfig).findAll(WorkDiary.class);
			if(list!=null){
				// Clearing and then adding keeps the adapter's reference valid while replacing the
				// contents. For example, 3 stored rows give a getItemCount of 3 and a hidden
				// panel.
				data.clear();
				data.addAll(list);
				mMyAdapter.notifyDataSetChanged();
				
				if(data.size()==0){
					gzrz_nomsg.setVisibility(View.VISIBLE);
				}else{
					gzrz_nomsg.setVisibility(View.GONE);
				}
				
			}else{
				gzrz_nomsg.setVisibility(View.VISIBLE);
			}
		} catch (DbException e) {
			// On a DbException the list and the panel keep their previous state.
			e.printStackTrace();
		}
	}
	
	class MyAdapter extends RecyclerView.Adapter<MyViewHoler> {

		/**
		 * This is the activity's data list itself, so changes made by loadData appear after
		 * notifyDataSetChanged.
		 */
		ArrayList<WorkDiary> arrayList;
		
		MyAdapter(ArrayList<WorkDiary> arrayList) {
			this.arrayList=arrayList;
		}
		@Override
		public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHoler(LayoutInflater.from(
					GongzuorizhiActivity.this).inflate(R.layout.gzrz_item, parent,false));
		}
		@Override
		public void onBindViewHolder(MyViewHoler holder, int position) {
			WorkDiary mWorkDiary=arrayList.get(position);
			// The title holds the date text that the add screen copied from its date label, so it
			// is shown in the date view.
			holder.date.setText(mWorkDiary.getTitle());
			holder.content.setText(mWorkDiary.getContent());
			
			// Each image slot is bound only when its path is non-empty; the slot's tag holds the
			// path that onClick opens. A recycled holder keeps an earlier entry's images, so the
			// wrapper starts hidden and every empty slot is cleared.
			holder.img_wrapper.setVisibility(View.GONE);
			if(mWorkDiary.getImg1()!=null&&mWorkDiary.getImg1().length()>0){
				x.image().bind(holder.img1,mWorkDiary.getImg1());
				holder.img1.setTag(mWorkDiary.getImg1());
				holder.img_wrapper.setVisibility(View.VISIBLE);
			}else{
				holder.img1.setImageDrawable(null);
				holder.img1.setTag(null);
			}
			
			if(mWorkDiary.getImg2()!=null&&mWorkDiary.getImg2().length()>0){
				x.image().bind(holder.img2,mWorkDiary.getImg2());
				holder.img2.setTag(mWorkDiary.getImg2());
				holder.img_wrapper.setVisibility(View.VISIBLE);
			}else{
				holder.img2.setImageDrawable(null);
				holder.img2.setTag(null);
			}
			
			
			if(mWorkDiary.getImg3()!=null&&mWorkDiary.getImg3().length()>0){
				holder.img3.setTag(mWorkDiary.getImg3());
				x.image().bind(holder.img3,mWorkDiary.getImg3());
				holder.img_wrapper.setVisibility(View.VISIBLE);
			}else{
				holder.img3.setImageDrawable(null);
				holder.img3.setTag(null);
			}
			
			
			if(mWorkDiary.getImg4()!=null&&mWorkDiary.getImg4().length()>0){
				holder.img4.setTag(mWorkDiary.getImg4());
				x.image().bind(holder.img4,mWorkDiary.getImg4());
				holder.img_wrapper.setVisibility(View.VISIBLE);
			}else{
				holder.img4.setImageDrawable(null);
				holder.img4.setTag(null);
			}
			
		}
		@Override
		public int getItemCount() {
			return arrayList.size();
		}
	}
	
	/**
	 * Looks up its views by child position in gzrz_item: child 1 is the date, child 2 the content,
	 * and child 3 a row of four ImageViews. Reordering that layout breaks these casts.
	 */
	class MyViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener{

		TextView date;
		TextView content;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		LinearLayout img_wrapper;
		public MyViewHoler(View itemView) {
			super(itemView);
			date=(TextView)((LinearLayout) itemView).getChildAt(1);
			content=(TextView) ((LinearLayout) itemView).getChildAt(2);
			img1=(ImageView)((LinearLayout)((LinearLayout) itemView).getChildAt(3)).getChildAt(0);
			img2=(ImageView)((LinearLayout)((LinearLayout) itemView).getChildAt(3)).getChildAt(1);
			img3=(ImageView)((LinearLayout)((LinearLayout) itemView).getChildAt(3)).getChildAt(2);
			img4=(ImageView)((LinearLayout)((LinearLayout) itemView).getChildAt(3)).getChildAt(3);
			img_wrapper=(LinearLayout)((LinearLayout) itemView).getChildAt(3);
			
			// All four thumbnails share this holder as their click listener, and onClick tells
			// them apart only by each view's tag.
			img1.setOnClickListener(this);
			img2.setOnClickListener(this);
			img3.setOnClickListener(this);
			img4.setOnClickListener(this);
		}

		
		@Override
		public void onClick(View v) {
				// The tag is the path set in onBindViewHolder, or null for an empty slot.
				String filePath=(String)v.getTag();
				// A tap on an empty slot, or on a path whose file no longer exists, does nothing.
				if(filePath!=null&&new File(filePath).exists()){
					Intent intent=new Intent("android.intent.action.VIEW");    
		            Uri uri = Uri.fromFile(new File(filePath ));    
		            intent.setDataAndType(uri, "image/*");    
		            startActivity(intent);
				}
		}
		
	}
}
