/*
 * Sends each message to the Android debug log and to ReaderLog.
 */
package com.renletro.reader;

import android.util.Log;

public class AppLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        ReaderLog.writeLog(msg);
    }
}
