/*
 * New-user registration page whose views are injected through xUtils annotations. Injection runs
 * after setContentView and before initViews, which uses those fields. The agreement and login
 * texts are built from HTML so part of each is coloured. The login link opens LoginActivity and
 * finishes this page. The register button opens BaseInfoActivity and leaves this page on the back
 * stack.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新用户注册页面
 */

public class RegActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.agreement)
    TextView agreement;
    @ViewInject(R.id.do_reg)
    Button do_reg;
    @ViewInject(R.id.to_login)
    TextView to_login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView
        // and come before initViews.
        x.view().inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText(R.string.new_reg);
        agreement.setText(Html.fromHtml("我已阅读并同意<font color=\"#EE790C\"><u>" + "《电召车用户协议》" + "</u></font>"));
        to_login.setText(Html.fromHtml("已有账号？<font color=\"#EE790C\">点此登录</font>"));
        to_login.setOnClickListener(this);
        do_reg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_login:
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing here means pressing back from the login page does not return to
                // registration.
                finish();
                break;
            case R.id.do_reg:
                startActivity(new Intent(this, BaseInfoActivity.class));
                break;
        }
    }
}
