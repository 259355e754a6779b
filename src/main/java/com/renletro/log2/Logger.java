/*
 * Static logging facade over android.util.Log. Each write formats a header line with the fixed
 * label, level name and time, plus a bracketed message line, and sends both to Log.i, Log.w or
 * Log.e by level. Exception logging sends the message first and then the whole stack trace as one
 * Log.e entry. The Android tag is the fragment's simple class name when a fragment is given,
 * otherwise the caller's full class name. Nothing is written while enabled is false.
 */
package com.renletro.log2;

import android.app.Fragment;
import android.util.Log;

import com.renletro.common.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logger
{
    /**
     * Fixed label placed in the first bracket of every header line; the Android log tag is chosen
     * per call.
     */
    private static String logTag = "basewinsdk";
    private static boolean enabled = true;
    /**
     * Returns exactly two lines: a header such as "[ basewinsdk ] [ info ] [ time ]" and then "[
     * message ]". Level 1 maps to info, 2 to warning, 3 to error, and any other level to warning.
     */
    private static List buildMessages(String message, int level, String tag) {
        List lines = new ArrayList();
        String levelName;
        switch(level) {
            case 1: {
                levelName = "info";
                break;
            }
            case 2: {
                levelName = "warning";
                break;
            }
            case 3: {
                levelName = "error";
                break;
            }
            default:
            {
        	     levelName = "warning";
            }
            
        }

        lines.add(new StringBuffer().append("[ " + Logger.logTag + " ] ").append("[ " + levelName + " ] ").append("[ " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()) + " ]").toString());
        lines.add("[ " + message + " ]");
        return lines;
    }

    public static void enable() {
        Logger.enabled = true;
    }

    private static void logError(Class clazz, Fragment fragment, String message) {
        Logger.write(clazz, fragment, message, 3);
    }

    public static void logError(Class clazz, String message) {
        Logger.logInfo(clazz, null, message);
    }

    public static void logException(Class clazz, Fragment fragment, Exception e) {
        Logger.logExceptionDetail(clazz, fragment, e);
    }

    /**
     * Delegates with a null fragment, so the tag falls back to clazz.getName().
     */
    public static void logException(Class clazz, Exception e) {
        Logger.logException(clazz, null, e);
    }

    public static void logInfo(Class clazz, Fragment fragment, String message) {
        Logger.write(clazz, fragment, message, 1);
    }

    public static void logInfo(Class clazz, String message) {
        Logger.logError(clazz, null, message);
    }

    private static void logExceptionDetail(Class clazz, Fragment fragment, Exception e) {
        if(Logger.enabled) {
            String tag = fragment != null ? fragment.getClass().getSimpleName() : clazz.getName();
            if(e != null) {
                // The message goes through the class-only logInfo overload, so it carries the
                // class-name tag even when a fragment was passed.
                Logger.logInfo(clazz, e.getMessage());
                StringBuffer buffer = new StringBuffer();
                StackTraceElement[] elements = e.getStackTrace();
                int count = elements.length;
                int index = 0;
                // Each stack frame is appended with a trailing newline, and the full trace is sent
                // as one Log.e call rather than one per frame.
                while(index < count) {
                    StackTraceElement element = elements[index];
                    buffer.append(element.toString() + "\n");
                    ++index;
                }

                Log.e(tag, buffer.toString());
            }
            else {
            	// A null exception produces the two warning lines from buildMessages instead of a
            	// trace.
            	for(String line : (List<String>) Logger.buildMessages("warning: exception is empty.", 2, tag)) {
            	      Log.w(tag, line);
            	}
            }
        }
    }

    private static void write(Class clazz, Fragment fragment, String message, int level) {
        if(Logger.enabled) {
            // An empty message is replaced with a placeholder and forced to level 2, so it goes
            // out through Log.w.
            if(StringHelper.isEmpty(message)) {
                level = 2;
                message = "warning: log is empty.";
            }

            String tag = fragment != null ? fragment.getClass().getSimpleName() : clazz.getName();
            for(String line : (List<String>) Logger.buildMessages(message, level, tag)) {
                // Level 1 or below goes to Log.i, 3 or above to Log.e, and 2 to Log.w; for
                // example, level 5 is sent with Log.e although buildMessages names it warning.
                if(level <= 1) {
                    Log.i(tag, line);
                }
                else if(level >= 3) {
                    Log.e(tag, line);
                }
                else {
                    Log.w(tag, line);
                }
            }
        }
    }
}
