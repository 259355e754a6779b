/*
 * Entry screen that starts the push SDK and decides where the user goes next. If a MainActivity
 * that is not finishing is already in the application's activity list, it opens MainActivity at
 * once. Otherwise, after an 800 ms delay, it opens LoginActivity or MainActivity depending on
 * whether a stored login was found. Checking for that login also loads the stored profile fields
 * into MyApplication.
 */
package com.evratec.guanhubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.evratec.guanhubao.utils.SPUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    boolean hasLogined;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        JPushInterface.init(this);
        reqPermission = false;
        initViews();
    }

    @Override
    public void initViews() {
        // Worked out before the early return below, so the stored profile is copied into
        // MyApplication even on the path that jumps straight to MainActivity.
        hasLogined = ifHasLogined();
        ArrayList<Activity> activities =  ((MyApplication)getApplication()).getAllActivity();
        for (Activity activity : activities) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                return;
            }
        }
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, not the main thread. The splash
                // screen is closed after the delay whichever screen it opens.
                if(!hasLogined) startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                else startActivity(new Intent(SplashActivity.this,MainActivity.class));
                finish();
            }
        };
        timer.schedule(timerTask,800);
    }

    private boolean ifHasLogined(){
        boolean result = false;
        int userid = (int) SPUtils.get(SplashActivity.this,"userid",-1);
        String status = (String)SPUtils.get(SplashActivity.this,"status","");
        String head = (String)SPUtils.get(SplashActivity.this,"head","");
        String username = (String)SPUtils.get(SplashActivity.this,"username","");
        String loginname = (String)SPUtils.get(SplashActivity.this,"loginname","");
        String gender = (String)SPUtils.get(SplashActivity.this,"gender","");
        String emergencyPhoneNumber = (String)SPUtils.get(SplashActivity.this,"emergencyPhoneNumber","");
        String areaname = (String)SPUtils.get(SplashActivity.this,"areaname","");
        // A login counts only when the stored userid is at least 0 and the username is not empty.
        // The defaults, -1 and "", fail this test, so a user who never logged in goes to
        // LoginActivity. When the test fails, no fields are copied into MyApplication.
        if(userid > -1 && username.length()>0) {
            result = true;
            ((MyApplication)getApplication()).setUserid(userid);
            ((MyApplication)getApplication()).setStatus(status);
            ((MyApplication)getApplication()).setUsername(username);
            ((MyApplication)getApplication()).setHead(head);
            ((MyApplication)getApplication()).setLoginname(loginname);
            ((MyApplication)getApplication()).setGender(gender);
            ((MyApplication)getApplication()).setEmergencyPhoneNumber(emergencyPhoneNumber);
            ((MyApplication)getApplication()).setAreaname(areaname);
        }
        return result;
    }


}
