package com.renletro.reader;

/**
 * 各机型蓝牙连接方式：阅读器已配对，默认用安全 SPP 连接，不用固定 RFCOMM 通道
 */
public class DeviceDependency {
    public static boolean shouldUseFixChannel() {
        return false;
    }

    public static boolean shouldUseSecure() {
        return true;
    }
}
