/*
 * Shows a menu of four tappable rows and routes every tap through one shared click handler. Three
 * rows open XiaoFangCommonActivity with a title extra and an integer type extra of 0, 1 or 2, so
 * one screen serves all three entries. The fourth row dials a fixed number at once with
 * ACTION_CALL.
 */
package com.evratec.guanhubao;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;

public class XiaofangActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout xiaofang_item1;
    LinearLayout xiaofang_item2;
    LinearLayout xiaofang_item3;
    LinearLayout xiaofang_item4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaofang);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("消防检查");
        xiaofang_item1 = (LinearLayout) findViewById(R.id.xiaofang_item1);
        xiaofang_item2 = (LinearLayout) findViewById(R.id.xiaofang_item2);
        xiaofang_item3 = (LinearLayout) findViewById(R.id.xiaofang_item3);
        xiaofang_item4 = (LinearLayout) findViewById(R.id.xiaofang_item4);
        // The activity itself is the listener for all four rows, so onClick has to tell them apart
        // by view id.
        xiaofang_item1.setOnClickListener(this);
        xiaofang_item2.setOnClickListener(this);
        xiaofang_item3.setOnClickListener(this);
        xiaofang_item4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xiaofang_item1:
                Intent mIntent = new Intent(this, XiaoFangCommonActivity.class);
                mIntent.putExtra("title", "日常巡查");
                // Apart from the title, the type extra is the only value that tells the three rows
                // apart: item1 to item3 send 0, 1 and 2 in order.
                mIntent.putExtra("type", 0);
                startActivity(mIntent);
                break;
            case R.id.xiaofang_item2:
                mIntent = new Intent(this, XiaoFangCommonActivity.class);
                mIntent.putExtra("title", "隐患记录");
                mIntent.putExtra("type", 1);
                startActivity(mIntent);
                break;
            case R.id.xiaofang_item3:
                mIntent = new Intent(this, XiaoFangCommonActivity.class);
                mIntent.putExtra("title", "群众举报");
                mIntent.putExtra("type", 2);
                startActivity(mIntent);
                break;
            case R.id.xiaofang_item4:
                mIntent = new Intent(Intent.ACTION_CALL);
                mIntent.setData(Uri.parse("tel:110"));
                // ACTION_CALL places the call with no dialer step, so it needs CALL_PHONE. If that
                // permission is not already granted, the tap does nothing and no permission
                // request is made here.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(mIntent);
                }
                break;
        }
    }
}
