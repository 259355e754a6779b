package com.renletro.reader;

/**
 * 阅读器状态：0/3 阅读器断开/连接，4 服务器空闲，5 连接中，6 已连接，8 传输中，10-16 读卡进度
 */
public interface StateListener {
    void stateChanged(int state);
}
