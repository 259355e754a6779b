/*
 * Shared base for the app's screens. onCreate pulls the database config, image options and a
 * loading dialog from the application object, and registers the activity there.
 * initBaseActivityView then wires the common title bar once a subclass has set its layout.
 * onResume and onRequestPermissionsResult keep asking for the app's permission set and close the
 * screen if any permission is refused. In the shown subclasses the order is setContentView, then
 * initViews, which starts with initBaseActivityView.
 */
package com.evratec.guanhubao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.PermissionsChecker;
import com.evratec.guanhubao.utils.ToastUtils;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public abstract class BaseActivity extends Activity {
    public TextView common_title_tv;
    public TextView common_left_tv;
    public TextView common_left_tv2;
    public TextView common_right_tv;

    public ImageView common_left_iv;
    public ImageView common_right_iv;

    public RelativeLayout common_right_menu;
    public RelativeLayout common_left_menu;

    public RadioGroup common_radiogroup;
    RadioButton common_radio1;
    RadioButton common_radio2;

    LocalBroadcastManager mLocalBroadcastManager;
    AlertDialog alertDialog;
    PermissionsChecker mPermissionsChecker;
    /**
     * Read on every resume; a subclass that sets it to false is never asked for permissions.
     */
    boolean reqPermission = true;

    ImageOptions headImageOptions;
    ImageOptions picImageOptions;
    DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values are set up before any view exists, so subclasses can use them from their
        // own onCreate; the casts require the application class to be MyApplication.
        daoConfig = ((MyApplication) getApplication()).getDaoConfig();
        mPermissionsChecker = new PermissionsChecker(this);
        alertDialog = new SpotsDialog(this);
        ((MyApplication) x.app()).addActivity(this);

        headImageOptions = ((MyApplication) x.app()).getHeadImageOptions();
        picImageOptions = ((MyApplication) x.app()).getPicImageOptions();
    }

    /**
     * Must run after setContentView, because every lookup uses findViewById. Views missing from
     * the layout come back null, except common_left_menu, which gets a listener at once and so
     * must exist.
     */
    public void initBaseActivityView() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        common_title_tv = (TextView) findViewById(R.id.common_title_tv);
        common_left_tv = (TextView) findViewById(R.id.common_left_tv);
        common_left_tv2 = (TextView) findViewById(R.id.common_left_tv2);
        common_right_tv = (TextView) findViewById(R.id.common_right_tv);

        common_left_iv = (ImageView) findViewById(R.id.common_left_iv);
        common_right_iv = (ImageView) findViewById(R.id.common_right_iv);

        common_right_menu = (RelativeLayout) findViewById(R.id.common_right_menu);
        common_left_menu = (RelativeLayout) findViewById(R.id.common_left_menu);

        common_radiogroup = (RadioGroup) findViewById(R.id.common_radiogroup);
        common_radio1 = (RadioButton) findViewById(R.id.common_radio1);
        common_radio2 = (RadioButton) findViewById(R.id.common_radio2);

        // The left menu acts as a back button by finishing the activity.
        common_left_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the request repeats each time the user returns while a
        // permission is still missing. requestPermissions needs API 23, hence the TargetApi
        // annotation.
        if (reqPermission && mPermissionsChecker.lacksPermissions(MyApplication.PERMISSIONS)) {
            requestPermissions(MyApplication.PERMISSIONS, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // One refused entry is enough to show the toast and close the screen. An empty
                // result array, as when the request is interrupted, leaves the screen open.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(R.string.no_permission);
                        finish();
                        return;
                    }
                }
                break;
            default:
        }
    }

    /**
     * Implementations find and set up the subclass's views; callers invoke it after
     * setContentView.
     */
    public abstract void initViews();
}
