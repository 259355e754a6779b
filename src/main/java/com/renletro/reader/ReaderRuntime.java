/*
 * A singleton whose prepare creates a new transaction id through TransactionIdHolder and logs it,
 * once before each read.
 */
package com.renletro.reader;

/**
 * 每次 USB 读卡前的准备：生成新流水号
 */
public class ReaderRuntime {
    private static final ReaderRuntime instance = new ReaderRuntime();

    public static ReaderRuntime getInstance() {
        return instance;
    }

    public void prepare() {
        TransactionIdHolder.getInstance().generateGuid();
        ReaderLog.writeLog("正在读取,流水号:" + TransactionIdHolder.getInstance().getGuid());
    }
}
