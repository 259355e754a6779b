/*
 * Stand-in for the JPush SDK's JPushInterface (push service): only the members the app calls.
 * It keeps whether push is running for this app; it reaches no push server.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean running;

    public static void init(Context context) {
        running = true;
    }

    public static void stopPush(Context context) {
        running = false;
    }

    public static boolean isPushStopped(Context context) {
        return !running;
    }
}
