package com.evratec.guanhubao;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;

/**
 * Screen for entering one household: a head-of-household form followed by any number of
 * family-member forms.
 */
public class VillagerAddActivity extends BaseActivity implements View.OnClickListener {

//    UI

    ScrollView villager_add_scrollview;
    LinearLayout villager_add_container;
    LinearLayout villager_add_btn;

//    data

    int index = 0;
    int dp8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_villager_add);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();

        common_title_tv.setText("添加村民信息");
        common_right_tv.setText("提交");
        common_right_tv.setVisibility(View.VISIBLE);

        villager_add_container = (LinearLayout) findViewById(R.id.villager_add_container);
        villager_add_btn = (LinearLayout) findViewById(R.id.villager_add_btn);
        villager_add_scrollview = (ScrollView) findViewById(R.id.villager_add_scrollview);

        dp8 = (int) Apis.dpToPX(this, 8);

        addForm("户主信息");
        villager_add_btn.setOnClickListener(this);
    }

    /**
     * Inflates one form. The first keeps its plain title; later ones get a number suffix, for
     * example "家属信息(1)", and their first field label becomes the family-member name. This depends
     * on the villager_form layout putting the title at child 0 and a LinearLayout at child 1.
     */
    void addForm(String title) {
        LinearLayout villager_form = (LinearLayout) View.inflate(this, R.layout.villager_form, null);

        if(index == 0) {
            ((TextView) villager_form.getChildAt(0)).setText(title);
        } else {
            ((TextView) villager_form.getChildAt(0)).setText(title + "(" + index + ")");
            ((TextView)((LinearLayout) villager_form.getChildAt(1)).getChildAt(0)).setText("家属姓名");
        }

        villager_add_container.addView(villager_form);

        // Scrolling is delayed so the new form is laid out first; scrolling straight away would
        // stop short of it.
        villager_add_btn.postDelayed(new Runnable() {
            @Override
            public void run() {
                villager_add_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 111);

        index++;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.villager_add_btn:
                addForm("家属信息");
                break;
        }
    }
}
