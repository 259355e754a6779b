/*
 * Handles three push intents by action name. A received notification becomes a Notification row in
 * the local database, stamped with the time it arrived. An opened notification starts the task
 * detail screen with fields copied from the JSON extra. A custom message becomes a News row. Each
 * branch parses the same extra key as JSON; failures are printed, and the opened branch also shows
 * them as a toast.
 */
package com.evratec.guanhubao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.TaskDetailActivity;
import com.evratec.guanhubao.model.News;
import com.evratec.guanhubao.model.Notification;
import com.evratec.guanhubao.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

public class MyJpushReceiver extends BroadcastReceiver {
    /**
     * The public no-argument constructor lets the system create the receiver itself.
     */
    public MyJpushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Action names are compared ignoring case; a null action would throw before any
            // branch.
            if (intent.getAction().equalsIgnoreCase("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {

                String extras = intent.getExtras().getString("cn.jpush.android.EXTRA");
                // A missing or empty extra skips saving entirely.
                if (extras != null && extras.length() > 0) {
                    try {
                        DbManager mDbManager = ((MyApplication) context.getApplicationContext()).getmDbManager();
                        JSONObject jsonObject = new JSONObject(extras);
                        Notification notification = new Notification();
                        // The notification's title comes from "up" and its content from "title".
                        notification.setTitle(jsonObject.optString("up"));
                        notification.setContent(jsonObject.optString("title"));
                        notification.setUsername(((MyApplication) x.app()).getUsername());
                        notification.setChengdu(jsonObject.optString("chengdu"));


                        // Minute precision in the device's time zone, taken when this broadcast
                        // arrives, not from the push payload.
                        SimpleDateFormat dateFormater = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm");

                        Date date = new Date();

                        String timestr = dateFormater.format(date);

                        notification.setShijian(timestr);

                        // Each broadcast saves a row, so the same push delivered twice is stored
                        // twice.
                        mDbManager.save(notification);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (intent.getAction().equalsIgnoreCase("cn.jpush.android.intent.NOTIFICATION_OPENED")) {

                String extras = intent.getExtras().getString("cn.jpush.android.EXTRA");
                if (extras != null && extras.length() > 0) {
                    try {

                        JSONObject object = new JSONObject(extras);


                        Intent intent1 = new Intent(context, TaskDetailActivity.class);
                        // Required because the context here is not an activity, which cannot start
                        // one in its own task.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // content, loginname and chengdu use getString, so if any of them is
                        // missing the JSON exception is thrown and no screen opens.
                        HashMap<String, String> hm = new HashMap<>();
                        // optString puts an empty string in the map when a key is absent, so
                        // taskid, title, timeStr and status may be blank.
                        hm.put("taskid", object.optString("taskid"));
                        hm.put("title", object.optString("title"));
                        hm.put("content", object.getString("content"));
                        hm.put("createman", object.getString("loginname"));
                        hm.put("timeStr", object.optString("timeStr"));
                        hm.put("level", object.getString("chengdu"));
                        hm.put("status", object.optString("status"));

                        // HashMap is Serializable, which lets the whole map travel as the single
                        // "data" extra.
                        intent1.putExtra("data", hm);
                        context.startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();

                        ToastUtils.showToast(e.toString());
                    }
                }

            } else if (intent.getAction().equalsIgnoreCase("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
                // A custom message becomes a row of the messages tab.
                try {
                    // There is no empty check in this branch; a missing or non-JSON extra throws
                    // here and is only printed.
                    JSONObject message = new JSONObject(intent.getExtras().getString("cn.jpush.android.EXTRA"));
                    News news = new News();
                    news.setTitle(message.optString("title"));
                    news.setContent(message.optString("content"));
                    news.setUrl(message.optString("url"));
                    // optInt stores 0 when "type" is absent or not numeric.
                    news.setType(message.optInt("type"));
                    news.setPushtype(message.optString("pushtype"));
                    news.setFromuser(message.optString("fromuser"));
                    news.setTime(message.optString("time"));
                    ((MyApplication) context.getApplicationContext()).getmDbManager().save(news);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
