/*
 * Stand-in for the JPush SDK's JPushInterface (push service): only the members the app calls.
 * It keeps whether push is running for this app and the tags the app is reached by; while push
 * runs, PushDelivery brings the pushes waiting for those tags and broadcasts them to the app.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static boolean running;
    static final Set<String> tags = new LinkedHashSet<String>();

    public static void init(Context context) {
        running = true;
        PushDelivery.begin(context.getApplicationContext());
    }

    public static void stopPush(Context context) {
        running = false;
        PushDelivery.end();
    }

    public static void resumePush(Context context) {
        init(context);
    }

    public static boolean isPushStopped(Context context) {
        return !running;
    }

    /** Replaces the tags this device is reached by (an empty set clears them). */
    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        synchronized (tags) {
            tags.clear();
            tags.addAll(newTags);
        }
        // Called at once with 0 here; JPush reports the outcome later, after its server answers.
        if (callback != null) {
            callback.gotResult(0, null, newTags);
        }
    }
}
