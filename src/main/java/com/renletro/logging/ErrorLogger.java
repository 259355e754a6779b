package com.renletro.logging;

import android.util.Log;

public class ErrorLogger {
    public static void logError(String msg, Exception e) {
        Log.e("ErrorLogger", msg, e);
    }
}
