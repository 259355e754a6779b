package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ContactsLoader;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.Collections;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.login_name)
    EditText login_name;
    @ViewInject(R.id.login_password)
    EditText login_password;
    @ViewInject(R.id.login_btn)
    Button login_btn;
    @ViewInject(R.id.login_reg)
    TextView login_reg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText(R.string.login);
        common_left_menu.setVisibility(View.GONE);
        login_btn.setOnClickListener(this);
        login_reg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                doLogin();
                break;
            case R.id.login_reg:
                startActivity(new Intent(this, RegActivity.class));
                break;
        }
    }

    /**
     * The login name is trimmed and the password is not, so spaces in a password are sent as
     * typed.
     */
    private void doLogin() {
        String loginname = login_name.getText().toString().trim();
        String password = login_password.getText().toString();
        if (loginname.length() == 0 || password.length() == 0) {
            ToastUtils.showToast(R.string.login_empty);
            return;
        }
        RequestParams params = new RequestParams(Apis.server() + "/app/police/login.shtml");
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("password", password);
        alertDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or false "status" counts as a failed login, and the screen stays.
                    if (!jsonObject.optBoolean("status")) {
                        ToastUtils.showToast(R.string.login_failed);
                        return;
                    }
                    // saveUser throws if "police" is missing or "policeid" is not an int. The
                    // catch then shows login_failed, and there is no navigation.
                    saveUser(jsonObject.getJSONObject("police"));
                    // Reads the password field again, untrimmed, as it was sent.
                    ContactsLoader.load(LoginActivity.this, login_password.getText().toString());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finished, so Back from MainActivity does not return to login.
                    finish();
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.login_failed);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(R.string.network_error);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the dialog always closes here.
                alertDialog.dismiss();
            }
        });
    }

    /** Keeps the user where SplashActivity restores it from, and in MyApplication. */
    private void saveUser(JSONObject police) throws Exception {
        // MyApplication is filled first and storage is written from its getters, so both hold the
        // same values. Fields other than policeid fall back to "" when missing.
        MyApplication app = (MyApplication) getApplication();
        app.setUserid(police.getInt("policeid"));
        app.setStatus(police.optString("status"));
        app.setHead(police.optString("head"));
        app.setUsername(police.optString("name"));
        app.setLoginname(police.optString("loginname"));
        app.setGender(police.optString("gender"));
        app.setEmergencyPhoneNumber(police.optString("emergencyPhoneNumber"));
        app.setAreaname(police.optString("areaname"));
        SPUtils.put(this, "userid", app.getUserid());
        SPUtils.put(this, "status", app.getStatus());
        SPUtils.put(this, "head", app.getHead());
        SPUtils.put(this, "username", app.getUsername());
        SPUtils.put(this, "loginname", app.getLoginname());
        SPUtils.put(this, "gender", app.getGender());
        SPUtils.put(this, "emergencyPhoneNumber", app.getEmergencyPhoneNumber());
        SPUtils.put(this, "areaname", app.getAreaname());
        // Pushes for the user are addressed to the login name (MyApplication.clearJpushTag clears it).
        JPushInterface.setTags(this, Collections.singleton(app.getLoginname()), null);
        // A logout stops push; this login takes it up again.
        JPushInterface.resumePush(getApplicationContext());
    }
}
