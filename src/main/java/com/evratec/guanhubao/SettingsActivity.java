/*
 * Lets the user edit the emergency phone number and clear three cached entries. Saving writes the
 * trimmed number to MyApplication for the running session and to SPUtils under
 * "emergencyPhoneNumber", so it lasts past a restart. Clearing overwrites the "news", "scrollpic"
 * and "selectPerson" entries with empty strings.
 */
package com.evratec.guanhubao;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

/**
 * 设置: the settings the app keeps (SPUtils): the number the one-key alarm dials, and the cached
 * news, banner pictures and chosen persons, which can be cleared.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    EditText settings_emergency_phone;
    Button settings_save;
    TextView settings_clear_cache;
    TextView settings_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("设置");
        settings_emergency_phone = (EditText) findViewById(R.id.settings_emergency_phone);
        settings_save = (Button) findViewById(R.id.settings_save);
        settings_clear_cache = (TextView) findViewById(R.id.settings_clear_cache);
        settings_version = (TextView) findViewById(R.id.settings_version);
        // The field starts from the number MyApplication holds in memory, not from SPUtils.
        settings_emergency_phone.setText(((MyApplication) getApplication()).getEmergencyPhoneNumber());
        settings_version.setText("版本 " + Apis.getVersion(this));
        settings_save.setOnClickListener(this);
        settings_clear_cache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_save:
                // The value is trimmed and saved even when empty, which clears a stored number.
                String phoneNumber = settings_emergency_phone.getText().toString().trim();
                ((MyApplication) getApplication()).setEmergencyPhoneNumber(phoneNumber);
                SPUtils.put(this, "emergencyPhoneNumber", phoneNumber);
                ToastUtils.showToast("保存成功");
                break;
            case R.id.settings_clear_cache:
                // The keys are overwritten with empty strings rather than removed, so later reads
                // get "" instead of a missing value.
                SPUtils.put(this, "news", "");
                SPUtils.put(this, "scrollpic", "");
                SPUtils.put(this, "selectPerson", "");
                ToastUtils.showToast("缓存已清除");
                break;
        }
    }
}
