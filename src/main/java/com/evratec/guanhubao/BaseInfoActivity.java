/*
 * First step of a setup flow: it shows gender choices with sized icons, and both the next button
 * and the ignore label open CarInfoActivity and close this screen.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.evratec.guanhubao.utils.Apis;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.radio_male) RadioButton radio_male;
    @ViewInject(R.id.radio_female) RadioButton radio_female;
    @ViewInject(R.id.base_info_next) Button base_info_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        // Injection must follow setContentView, since the annotated fields are looked up in the
        // layout, and must come before initViews, which uses them.
        x.view().inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText(R.string.base_info);
        common_right_tv.setVisibility(View.VISIBLE);
        common_right_tv.setText(R.string.ignore);

        Drawable male_drawable = getResources().getDrawable(R.drawable.gender_selector_male);
        Drawable female_drawable = getResources().getDrawable(R.drawable.gender_selector_female);
        // setCompoundDrawables draws nothing for a drawable without bounds, so both icons get a 15
        // dp square converted to pixels.
        int px = (int) Apis.dpToPX(this, 15);
        male_drawable.setBounds(0, 0, px, px);
        female_drawable.setBounds(0, 0, px, px);
        radio_male.setCompoundDrawables(male_drawable, null, null, null);
        radio_female.setCompoundDrawables(female_drawable, null, null, null);

        base_info_next.setOnClickListener(this);
        common_right_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_info_next:
            // Ignoring skips this step the same way: nothing here is kept.
            case R.id.common_right_tv:
                Intent it = new Intent(this, CarInfoActivity.class);
                startActivity(it);
                // Finishing here keeps the back key from returning to this step.
                finish();
                break;
        }
    }
}
