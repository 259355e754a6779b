package com.renletro.reader;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 设备号、读卡日志上报、打印内容
 */
public class ReaderUtil {
    /** The IMEI, or else the Wi-Fi MAC, upper-cased. */
    public static String deviceId(Context ctx) {
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        }
        return deviceId == null ? "" : deviceId.toUpperCase();
    }

    /** Records the read result in the reader log. */
    public static void uploadLog(int resCode, ManagerInfo info, String host, int port, String time) {
        ReaderLog.writeLog("读卡结果:" + resCode + " 账号:" + info.accessAccount() + " 服务器:" + host + ":" + port + " 时间:" + time);
    }

    /** Print content: the text as lines. */
    public static String[] toPrintData(String data) {
        return data.split("\n");
    }
}
