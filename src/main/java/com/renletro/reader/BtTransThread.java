/*
 * Runs one ID-card read on a daemon thread, relaying messages between a card reader channel and a
 * server connection. It first opens the card with openId, then connects the server with the
 * driver's manager info. It then loops: each card reply goes to the server through transmit, and
 * the server's message is routed to authId or readInfo on the channel. A server or card reply with
 * command 0xF2, 0xF3 or 0xF4 ends the loop, as do an error or the driver's stopped flag. The
 * outcome is left in result and the measured server delay in delay, and the finally block notifies
 * driver.lock so a waiting caller can read them through getResult and getDelay.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.ApduMessage;
import com.renletro.util.HexCodec;

/**
 * 1.处理服务器与阅读器之间的交互
 * 2.提供读卡结果
 */
class BtTransThread extends Thread {
    /**
     * Reader side of the exchange; run calls openId, authId and readInfo on it.
     */
    private ReaderChannel cardChannel;
    private ServerConnection conn;
    /**
     * Stays -1 until run measures the server round trip on a 0xA4 reply.
     */
    private long delay = -1;
    /**
     * Server priority copied at construction; used only as the fallback in getDelay.
     */
    private long priority = -1;

    /**
     * Stays -6 if run leaves through an exception, or the stopped flag ends the loop, before any
     * other code is assigned.
     */
    int result = -6;

    final ReadIDCardDriver driver;


    /**
     * conn must already carry a server, because its priority is read here; daemon status keeps
     * this thread from holding the JVM open.
     */
    public BtTransThread(ReadIDCardDriver driver, ReaderChannel cardChannel, ServerConnection conn) {
        super();
        this.driver = driver;
        this.setName("Reader-Trans");
        priority = conn.getServer().priority();
        this.setDaemon(true);
        this.cardChannel = cardChannel;
        this.conn = conn;
    }

    private void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Fills in a missing delay once. With priority 40 and nothing measured, delay becomes 190 and
     * stays 190 on later calls; with priority -1 the result stays -1.
     */
    final long getDelay() {
        if (this.delay == -1) {
            if (this.priority == -1) {
                this.delay = -1;
            } else {
                this.delay = 150 + this.priority;
            }
        }
        return this.delay;
    }

    int getResult() {
        return this.result;
    }

    @Override
    public void run() {
        try {
            // State 10 is reported before the card is opened.
            driver.stateListener.stateChanged(10);
            // The openId reply is kept in respk and becomes the first message forwarded to the
            // server.
            ApduMessage respk = cardChannel.openId();
            // A null reply, a non-zero status, or null or empty data all give -8 and end the run
            // before the server is contacted.
            if (respk != null) {
                if (respk.getStatus() == 0) {
                    if (respk.getData() == null || respk.getData().length == 0) {
                        result = -8;
                        ReaderLog.writeLog("打开身份证: 失败");
                        return;
                    }
                } else {
                    result = -8;
                    ReaderLog.writeLog("打开身份证: 失败");
                    return;
                }
            } else {
                result = -8;
                ReaderLog.writeLog("打开身份证: 失败");
                return;
            }
            ReaderLog.writeLog("打开身份证: 成功");
            // A positive connect code is passed through as result. A negative one gives -9 and
            // reports the server through serverError. Only 0 goes on to the exchange.
            int connResult = conn.connect(driver.managerInfo);
            ReaderLog.writeLog("connect sam result: " + connResult);
            if (connResult > 0) {
                result = connResult;
                return;
            } else if (connResult < 0) {
                result = -9;
                driver.managerService.serverError(conn.getServer(), 0);
                return;
            }
            // driver.stopped is checked only at the top of each pass, so a pass already under way
            // runs to its end.
            while (!driver.stopped) {
                ApduMessage reqsv = null;
                driver.stateListener.stateChanged(11);
                // Start time for the delay measured on a 0xA4 reply.
                long requestInterval = System.currentTimeMillis();
                reqsv = conn.transmit(respk);
                if (reqsv != null) {
                    ReaderLog.writeLog("CMD:" + Integer.toHexString((0xFF & reqsv.getCommand())) + "," + "SAM resStatus:" + (reqsv != null ? Byte.valueOf(reqsv.getStatus()) : null));
                    Log.i("BTReaderDriver", "CMD:" + Integer.toHexString((0xFF & reqsv.getCommand())) + "," + "SAM resStatus:" + (reqsv != null ? Byte.valueOf(reqsv.getStatus()) : null));
                }
                // A null server reply gives -3; a non-zero server status gives -5.
                if (reqsv == null) {
                    result = -3;
                    ReaderLog.writeLog("服务器处理失败：ERR_NET_ERROR");
                    break;
                } else if (reqsv.getStatus() != 0) {
                    result = -5;
                    ReaderLog.writeLog("服务器处理失败：ERR_SAM_ERROR");//服务器处理失败
                    break;
                }
                // 0xFF ends the exchange with -5 and writes no log line.
                if (reqsv.getCommand() == (byte) 0xFF) {
                    result = -5;
                    break;
                }
                // The delay covers only the server's round trip: a start at 1000 ms and a reply at
                // 1230 ms gives 230. The server message then goes to authId, and the card's answer
                // replaces reqsv.
                if (reqsv.getCommand() == (byte) 0xA4) {
                    final long requestDelay = System.currentTimeMillis() - requestInterval;
                    setDelay(requestDelay);
                    ReaderLog.writeLog("服务器延迟：" + requestDelay + "ms");
                    driver.stateListener.stateChanged(12);
                    ReaderLog.writeLog("服务器处理：STATE_AUTH_ID");
                    reqsv = cardChannel.authId(reqsv);
                }
                // Checked after the 0xA4 step, so an authId reply that itself carries 0xA5 is
                // passed straight to readInfo.
                if (reqsv.getCommand() == (byte) 0xA5) {
                    driver.stateListener.stateChanged(14);
                    ReaderLog.writeLog("服务器处理：STATE_READ_INFO");
                    reqsv = cardChannel.readInfo(reqsv);
                }
                // Final replies: 0xF2 and 0xF4 with status 0 hand the message to
                // driver.idReturned, 0xF3 decodes its data into driver.dianxinData, and any other
                // status gives -5.
                if (reqsv.getCommand() == (byte) 0xF2) {
                    driver.stateListener.stateChanged(16);
                    if (reqsv.getStatus() == 0) {
                        ReaderLog.writeLog("身份证识别成功");
                        driver.idReturned(reqsv);
                        result = 0;
                    } else {
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result = -5;
                    }
                    break;
                } else if (reqsv.getCommand() == (byte) 0xF3) {
                    driver.stateListener.stateChanged(16);
                    if (reqsv.getStatus() == 0) {
                        ReaderLog.writeLog("身份证识别成功");
                        driver.dianxinData = new String(reqsv.getData(), "UTF-8");
                        result = 0;
                    } else {
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result = -5;
                    }
                    break;
                } else if (reqsv.getCommand() == (byte) 0xF4) {
                    driver.stateListener.stateChanged(16);
                    if (reqsv.getStatus() == 0) {
                        ReaderLog.writeLog("身份证识别成功");
                        driver.idReturned(reqsv);
                        result = 0;
                    } else {
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result = -5;
                    }
                    break;
                }
                // Logs the card's reply as hex before its status is checked.
                ReaderLog.writeLog(HexCodec.encode(reqsv.toBytes(), 0, 0, reqsv.toBytes().length));
                // A non-zero card status gives -6 and ends the loop.
                if (reqsv == null || reqsv.getStatus() != 0) {
                    result = -6;
                    ReaderLog.writeLog("其他阅读器错误");
                    break;
                }
                ReaderLog.writeLog("CMD:" + Integer.toHexString((0xFF & reqsv.getCommand())) + "," + "Reader resStatus:" + (reqsv != null ? Byte.valueOf(reqsv.getStatus()) : null));
                Log.i("BTReaderDriver", "CMD:" + Integer.toHexString((0xFF & reqsv.getCommand())) + "," + "Reader resStatus:" + (reqsv != null ? Byte.valueOf(reqsv.getStatus()) : null));
                // States 13 and 15 are reported only after the card has answered a 0xA4 or 0xA5
                // step.
                if (reqsv.getCommand() == (byte) 0xA4) {
                    ReaderLog.writeLog("服务器处理：STATE_AUTH_ID_SAM");
                    driver.stateListener.stateChanged(13);
                } else if (reqsv.getCommand() == (byte) 0xA5) {
                    ReaderLog.writeLog("服务器处理：STATE_READ_INFO_SAM");
                    driver.stateListener.stateChanged(15);
                }
                // The card's reply becomes the message sent to the server on the next pass.
                respk = reqsv;
            }
        } catch (Exception e) {
            // An exception keeps whatever result was last assigned.
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns, so a caller waiting on
            // driver.lock is always woken.
            synchronized (driver.lock) {
                driver.lock.notifyAll();
            }
        }
    }
}
