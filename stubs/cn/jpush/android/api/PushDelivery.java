/*
 * Part of the JPush stand-in: the push channel. The part of JPush's servers is played by the
 * app's server stand-in (the app's setting R.string.server_url on this machine): a thread asks it
 * every half second for the pushes waiting for this device's tags (/jpush/pull) and, on the main
 * thread, broadcasts each to the app as JPush does (its action, the app's package as category,
 * the payload in cn.jpush.android.EXTRA). A received notification is also shown in the status bar;
 * tapping it broadcasts NOTIFICATION_OPENED with the same payload.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class PushDelivery extends Thread {

    static final String EXTRA = "cn.jpush.android.EXTRA";
    static final String NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    static final String NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static final String RUNNING_KEY = "stub.jpush.delivery";
    private static PushDelivery current;
    private static int notificationId;

    private final Context context;
    private final String server;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running = true;
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            running = false;
        }
    };

    private PushDelivery(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
        server = id == 0 ? null : context.getString(id);
        setDaemon(true);
    }

    /**
     * One device runs one push channel. Robolectric may load this class again in another sandbox;
     * the channel that such a copy started is stopped too, through the closer kept in the system
     * properties, so that it cannot take this app's pushes.
     */
    static synchronized void begin(Context context) {
        end();
        current = new PushDelivery(context);
        System.getProperties().put(RUNNING_KEY, current.closer);
        current.start();
    }

    static synchronized void end() {
        Object running = System.getProperties().remove(RUNNING_KEY);
        if (running != null) {
            ((Runnable) running).run();
        }
        if (current != null) {
            current.running = false;
            current = null;
        }
    }

    @Override
    public void run() {
        while (running && server != null) {
            try {
                Thread.sleep(500);
                if (!running) {
                    return; // stopped while waiting: the pushes are for the channel that replaced it
                }
                String tagList;
                synchronized (JPushInterface.tags) {
                    tagList = android.text.TextUtils.join(",", JPushInterface.tags);
                }
                if (tagList.isEmpty()) {
                    continue;
                }
                final JSONArray pushes = new JSONArray(fetch(server + "/jpush/pull?tags=" + URLEncoder.encode(tagList, "UTF-8")));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pushes.length(); i++) {
                            deliver(pushes.optJSONObject(i));
                        }
                    }
                });
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // the server is not there (yet): ask again later
            }
        }
    }

    private void deliver(JSONObject push) {
        String action = push.optString("action");
        String extras = push.optString("extras");
        context.sendBroadcast(broadcast(action, extras));
        if (NOTIFICATION_RECEIVED.equals(action)) {
            String title = "";
            try {
                title = new JSONObject(extras).optString("title");
            } catch (Exception e) {
                // a payload that is not JSON is shown without a text
            }
            int id = ++notificationId;
            PendingIntent open = PendingIntent.getBroadcast(context, id, broadcast(NOTIFICATION_OPENED, extras),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(title)
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        }
    }

    private Intent broadcast(String action, String extras) {
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra(EXTRA, extras);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
