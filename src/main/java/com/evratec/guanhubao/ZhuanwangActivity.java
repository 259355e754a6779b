/*
 * Shows a banner carousel above a name search that opens ContactsActivity. Two local drawables
 * fill the carousel first. Then a JSON array of image paths saved under "scrollpic" is loaded from
 * the server in the background: the first two images replace the placeholder backgrounds, and any
 * later ones are appended as new banners. The search sends only the typed name as the "username"
 * extra, and the spinner's choice is not put into the intent.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evratec.guanhubao.custom.CarouselView;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.x;

public class ZhuanwangActivity extends BaseActivity{
    Button zhuanwang_search;
    Spinner zhuanwang_dept;
    EditText zhuanwang_name;
    CarouselView mCarouselView3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanwang);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("专网通信");
        mCarouselView3=(CarouselView)findViewById(R.id.mCarouselView3);
        // The two placeholder views are kept in fields because the load callbacks in
        // updataScrollPic later swap their backgrounds, so they must exist before that method
        // runs.
        initialBanner=new ImageView(this);
        initialBanner2=new ImageView(this);
        initialBanner.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner01));
        initialBanner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner02));

        mCarouselView3.addBanner(initialBanner);
        mCarouselView3.addBanner(initialBanner2);
        // If nothing was saved, the empty default does not parse as a JSON array, and the carousel
        // keeps its placeholders.
        String imgurl= SPUtils.get(this,"scrollpic","").toString();
        updataScrollPic(imgurl);
        zhuanwang_dept=(Spinner)findViewById(R.id.zhuanwang_dept);
        zhuanwang_search=(Button)findViewById(R.id.zhuanwang_search);
        zhuanwang_name=(EditText)findViewById(R.id.zhuanwang_name);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spnner_tv,
                getResources().getStringArray(R.array.car_types));
        zhuanwang_dept.setAdapter(adapter);
        zhuanwang_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent=new Intent(ZhuanwangActivity.this,ContactsActivity.class);
                // Only the name text goes to ContactsActivity. An empty field sends an empty
                // string rather than no extra.
                mIntent.putExtra("username",zhuanwang_name.getText().toString());
                startActivity(mIntent);
            }
        });
    }

    /**
     * These are the fixed first and second carousel slots, which show local drawables until server
     * images replace them.
     */
    ImageView initialBanner,initialBanner2;
    void updataScrollPic(final String imgurl){
        // Any parse failure, including a stored value that is not a JSON array, is caught
        // silently, so no image loads start and the carousel keeps its two placeholders.
        try {
            JSONArray jsonArray=new JSONArray(imgurl);
            // The array index picks the target. With three entries, index 0 goes to initialBanner,
            // 1 goes to initialBanner2 and 2 goes to a new appended banner. Each entry is a path
            // joined to Apis.server() to form the URL.
            for(int i=0;i<jsonArray.length();i++){
                if(i==0){
                    x.image().loadDrawable(Apis.server()+jsonArray.optString(i), null,
                            new Callback.CacheCallback<Drawable>() {
                        @Override
                        public boolean onCache(Drawable result) {
                            initialBanner.setBackgroundDrawable(result);
                            return true;
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            initialBanner.setBackgroundDrawable(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A load error is only reported as a toast with the exception message,
                            // and the slot keeps its placeholder.
                            ToastUtils.showToast("onError"+ex.getMessage());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }else if(i==1){
                    x.image().loadDrawable(Apis.server()+jsonArray.optString(i), null,
                            new Callback.CacheCallback<Drawable>() {
                        @Override
                        public boolean onCache(Drawable result) {
                            initialBanner2.setBackgroundDrawable(result);
                            return true;
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            initialBanner2.setBackgroundDrawable(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showToast("onError"+ex.getMessage());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }else {
                    x.image().loadDrawable(Apis.server()+jsonArray.optString(i), null,
                            new Callback.CacheCallback<Drawable>() {
                        @Override
                        public boolean onCache(Drawable result) {
                            // Each image past the second gets its own new ImageView when it loads.
                            // Since loads run in the background, appended banners follow the order
                            // in which loads finish, which may differ from array order.
                            ImageView iv=new ImageView(ZhuanwangActivity.this);
                            iv.setBackgroundDrawable(result);
                            mCarouselView3.addBanner(iv);
                            return true;
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            ImageView iv=new ImageView(ZhuanwangActivity.this);
                            iv.setBackgroundDrawable(result);
                            mCarouselView3.addBanner(iv);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showToast("onError"+ex.getMessage());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }
        }catch (Exception e){}
    }
}
