package com.evratec.guanhubao;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import com.tormerix.base.application.BaseApplication;

import cn.jpush.android.api.JPushInterface;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The application: starts xUtils, keeps the open activities, the logged-in user and the shared
 * database and image settings.
 */
public class MyApplication extends BaseApplication {

    public static String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Filled by addActivity, and each activity is held here until finishAllActivity.
     */
    private ArrayList<Activity> allActivity = new ArrayList<Activity>();

    /**
     * -1 until a login sets it.
     */
    private int userid = -1;
    private String status = "";
    private String username = "";
    private String head = "";
    private String loginname = "";
    private String gender = "";
    private String emergencyPhoneNumber = "";
    private String areaname = "";
    private String moblie = "";

    private DbManager.DaoConfig daoConfig;
    private DbManager mDbManager;
    private ImageOptions headImageOptions;
    private ImageOptions picImageOptions;

    /** The last location fix with its address (null until the first fix). */
    public BDLocation bdLocation;
    /** The view that gets the address of each fix; screens set it before calling getLocation(). */
    public TextView locTextView;
    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // A fixed name and version; every caller shares this one manager through getmDbManager.
        daoConfig = new DbManager.DaoConfig().setDbName("guanhubao.db").setDbVersion(1);
        try {
            mDbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            // onCreate can't throw the checked DbException. Wrapping it means a database that
            // won't open stops the app at start.
            throw new IllegalStateException(e);
        }
        // Head pictures are circular and show the launcher icon while loading and on failure.
        // Other pictures are centre-cropped and show it only on failure.
        headImageOptions = new ImageOptions.Builder().setCircular(true)
                .setLoadingDrawableId(R.drawable.ic_launcher).setFailureDrawableId(R.drawable.ic_launcher).build();
        picImageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.drawable.ic_launcher).build();
        // Locating starts with the app, so screens that only read bdLocation have a fix too.
        getLocation();
    }

    public void addActivity(Activity activity) {
        allActivity.add(activity);
    }

    public ArrayList<Activity> getAllActivity() {
        return allActivity;
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public DbManager getmDbManager() {
        return mDbManager;
    }

    public ImageOptions getHeadImageOptions() {
        return headImageOptions;
    }

    public ImageOptions getPicImageOptions() {
        return picImageOptions;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public void setEmergencyPhoneNumber(String emergencyPhoneNumber) {
        this.emergencyPhoneNumber = emergencyPhoneNumber;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public void setMoblie(String moblie) {
        this.moblie = moblie;
    }

    /** Clears the push tags this device is reached by, so a logged-out user gets no more pushes. */
    public void clearJpushTag() {
        // An empty set replaces every tag, not just the login name.
        JPushInterface.setTags(this, new HashSet<String>(), null);
    }

    /** Finishes every open activity (to log out: nothing signed in stays on the back stack). */
    public void finishAllActivity() {
        // The list is cleared afterwards so finished activities aren't held or finished a second
        // time.
        for (Activity activity : allActivity) {
            activity.finish();
        }
        allActivity.clear();
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    /**
     * Starts locating (or asks again for the last fix); each fix is kept in bdLocation and its
     * address written into locTextView.
     */
    public void getLocation() {
        // The client and its listener are made once, so repeated calls never register a second
        // listener.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    bdLocation = location;
                    if (locTextView != null) {
                        locTextView.setText(location.getAddrStr());
                    }
                }
            });
        }
        // A running client is asked for a new fix; otherwise starting it begins the fixes.
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }
}
