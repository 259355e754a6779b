/*
 * Second setup step: the next button and the ignore label both open UploadCertificateActivity and
 * close this screen.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.car_type) Spinner car_type;
    @ViewInject(R.id.car_info_next) Button car_info_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        // Injection needs the layout set first, and must run before initViews reads the injected
        // button.
        x.view().inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText(R.string.car_info);
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_tv.setText(R.string.ignore);

        car_info_next.setOnClickListener(this);
        common_right_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_info_next:
            // Ignoring skips this step the same way: nothing here is kept.
            case R.id.common_right_tv:
                // Finishing removes this step from the back stack, so pressing back on the next
                // screen skips it.
                Intent it = new Intent(this, UploadCertificateActivity.class);
                startActivity(it);
                finish();
                break;
        }
    }
}
