/*
 * Installs itself as the process-wide handler for uncaught exceptions; init must run first because
 * it stores the Context and the previous default handler. For a non-null throwable it broadcasts a
 * "ServiceCrash" intent on a separate thread and gathers app version and Build fields into
 * deviceInfo. It then writes them with the stack traces to a crash file and the logger, or only
 * the traces to the logger, depending on crashMode. Finally it waits three seconds and kills the
 * process. A null throwable is passed to the previous handler when one exists.
 */
package com.renletro.crash2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renletro.storage.LogDirs;
import com.renletro.log2.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 全局异常捕获类
 *	捕获到异常时,发送崩溃广播,收集设备信息并输出错误日志,最后关闭APP进程
 * </pre>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Values compared against crashMode in handleException: 1 selects saveCrashLog and 2 selects
     * logCrashLog.
     */
    private static int MODE_FILE = 1;
    private static int MODE_LOG = 2;
    //变量,设置本模块异常时的处理方式（文件/日志输出)
    private static int crashMode = MODE_FILE;
    //CrashHandler 实例
    private static CrashHandler instance = new CrashHandler();
    //日志目录
    private File logDir = LogDirs.getDir();
    //程序的 Context 对象
    private Context context;
    // 系统默认的 UncaughtException 处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //用于格式化日期,作为日志文件名的一部分
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    //存储设备信息
    private Map deviceInfo = new HashMap();
    
    
    /** 保证只有一个 CrashHandler 实例 */
    private CrashHandler() {
    }

    /** 获取 CrashHandler 实例 ,单例模式 */
    public static CrashHandler getInstance() {
        // The instance is created eagerly during class initialization, so every call returns the
        // same object.
        return instance;
    }

    /**
     * 当 UncaughtException 发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, and only then, with a previous
        // handler captured by init, is that handler called. Example: a null throwable with no
        // previous handler still reaches the sleep-and-kill branch.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The three-second pause comes before the kill, so the broadcast thread started in
                // handleException has that long to run.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.logException(getClass(), e);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 将 CrashHandler 实例设为默认异常处理器
     *
     * @param context Context
     */
    public void init(Context context) {
        // context is set only here; sendServiceCrashBroadcast and collectDeviceInfo both use it,
        // so init must run before either is reached.
        this.context = context;
        // The previous default handler is captured before it is replaced, so uncaughtException can
        // still delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * 发送服务崩溃广播
     */
    public void sendServiceCrashBroadcast(){
        // The broadcast carries only the action "ServiceCrash", with no extras.
        Intent i = new Intent("ServiceCrash");
        context.sendBroadcast(i);
    }

    /**
     * 自定义异常处理方式
     *
     * @param ex 异常内容
     * @return boolean
     */
    private boolean handleException(Throwable ex) {
        // Returning false before any broadcast or logging lets uncaughtException fall back to the
        // previous handler.
        if (ex == null) {
            return false;
        }
        //在新线程中发送服务崩溃广播
        new Thread() {
            @Override
            public void run() {
            	sendServiceCrashBroadcast();
            }
        }.start();

        //收集设备参数信息
        collectDeviceInfo(context);
        // crashMode starts as MODE_FILE; a value matching neither mode writes nothing, yet the
        // method still returns true.
        if (crashMode == MODE_FILE) {
            //保存日志文件
            saveCrashLog(ex);
        } else if (crashMode == MODE_LOG) {
        	logCrashLog(ex);
        }
        
        return true;
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex Throwable
     * @return 返回文件名称
     */
    private String saveCrashLog(Throwable ex) {
        // The report text is deviceInfo as key=value lines, followed by the stack trace of ex and
        // then of each cause in turn.
        StringBuffer sb = new StringBuffer();
        for (Object item : deviceInfo.entrySet()) {
            // The casts rely on deviceInfo holding String keys and values, which is all
            // collectDeviceInfo puts there.
            java.util.Map.Entry entry = (java.util.Map.Entry) item;
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain until getCause returns null, printing each cause's trace after the
        // top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;
        LogMessage logMessage;
        try {
        	// Wrapping the report in LogMessage sends it to the logger through Logger.logException
        	// before the file is written.
        	logMessage=new LogMessage(sb.toString());
        	Logger.logException(getClass(), logMessage);
            long timestamp = System.currentTimeMillis();
            // Names follow crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log; the millisecond
            // timestamp keeps two crashes within the same second apart.
            fileName = "crash" + "-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
            // With no log directory the write is skipped, but fileName stays set, so the returned
            // name then refers to no file.
            if (logDir != null) {
                try (FileOutputStream fos = new FileOutputStream(logDir.getAbsoluteFile() + File.separator + fileName)) {
                    // getBytes uses the platform default charset; try-with-resources closes the
                    // stream even if write throws.
                    fos.write(sb.toString().getBytes());
                }
            }
        } catch (Exception e) {
        	// Any failure here, from the logger or the file stream, is logged and makes the method
        	// return null.
        	Logger.logException(getClass(), e);
        	fileName = null;
        }
        return fileName;
    }
    
    /**
     * Log-only counterpart of saveCrashLog: the same stack-trace text, without device info and
     * without a file.
     */
    private void logCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Logger.logException(getClass(), new LogMessage(sb.toString()));
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx Context
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", so every value in the map
                // stays a non-null String.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	Logger.logException(getClass(),e);
        }
        // Reads every field declared on android.os.Build by reflection; field.get(null) serves
        // static fields, and each field has its own try, so one failing read, such as toString on
        // a null value, skips only that entry.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            	Logger.logException(getClass(), e);
            }
        }
    }
}
