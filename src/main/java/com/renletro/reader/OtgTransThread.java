/*
 * Runs one ID-card read over a USB reader on a daemon thread. It connects the server first, then
 * opens the card by sending command 0x90 through transceive. It then loops for at most 21 passes,
 * sending each card reply to the server and each server message back to the card. Replies 0xF2 and
 * 0xF4 go to session.handleCardMessage, and 0xF3 data becomes session.dianxinData. The outcome is
 * left in result and delay, and the finally block wakes threads waiting on session.lock so they
 * can read getResult and getDelay.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.ApduMessage;

/**
 * 1.处理服务器与阅读器之间的交互
 * 2.提供读卡结果
 */
class OtgTransThread extends Thread {
    /**
     * The USB reader link used to reach the card; the server session itself lives in conn.
     */
    private UsbCardReader cardChannel;
    /**
     * Server side of the exchange; connect runs once, then transmit runs once per pass.
     */
    private ServerConnection      conn;

    /**
     * Stays -6 when all 21 passes finish without a final reply, or when an exception comes before
     * any other code is set.
     */
    int                           result = -6;

    /**
     * Supplies managerInfo, managerService, stateListener and lock, and receives the card data.
     */
    final
    CardReaderSession     session;

    /**
     * Set only when a card reply carries 0xA4.
     */
    private long                  delay = -1;

    /**
     * Server priority copied at construction; used only by getDelay's fallback.
     */
    private long                  priority = -1;


    /**
     * conn must already carry a server, because its priority is read here.
     */
    public OtgTransThread(CardReaderSession session, UsbCardReader cardChannel, ServerConnection conn) {
        super();
        this.session = session;
        this.setName("Reader-Trans");
        this.setDaemon(true);
        this.cardChannel = cardChannel;
        this.conn = conn;
        this.priority = conn.getServer().priority();
    }

    private void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * A delay of -1 falls back to 150 plus priority, or stays -1 when priority is also -1.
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

    /**
     * Meaningful once session.lock has been notified at the end of run.
     */
    int getResult() {
        return this.result;
    }

    @Override
    public void run() {
        try {
            // Connects before the card is opened. A positive code becomes result; a negative one
            // gives -9 and reports the server through serverError. Only 0 continues.
            int connResult = conn.connect(session.managerInfo);
            ReaderLog.writeLog("connect sam result: " + connResult);
            if (connResult > 0) {
                result = connResult;
                return;
            } else if (connResult < 0) {
                result = -9;
                session.managerService.serverError(conn.getServer(), 0);
                return;
            }
            // State 10 is reported only after the server connection succeeded.
            session.stateListener.stateChanged(10);
            // Open request: command 0x90 with status 0. A null reply, a non-zero status, or null
            // or empty data gives -8 before anything reaches the server.
            ApduMessage apdum = cardChannel.transceive(new ApduMessage().setCommand((byte) 0x90).setStatus((byte) 0));
            if (apdum == null || apdum.getStatus() != 0 || apdum.getData() == null || apdum.getData().length == 0) {
                result = -8;
                System.out.println("打开身份证: 失败");
                ReaderLog.writeLog("打开身份证: 失败");
                return;
            }
            System.out.println("打开身份证: 成功");
            ReaderLog.writeLog("打开身份证: 成功");
            // time runs from 0 to 20, so at most 21 server round trips are made.
            for (int time=0; time <= 20; time++) {
                ApduMessage reqsv = null;
                session.stateListener.stateChanged(11);
                // Start time of this pass; the delay is taken from it only after the card has
                // replied.
                long requestInterval = System.currentTimeMillis();
                reqsv = conn.transmit(apdum);
                if (reqsv != null) {
                    ReaderLog.writeLog("CMD:" + Integer.toHexString((0xFF&reqsv.getCommand())) + "," + "SAM resStatus:" + (reqsv != null?Byte.valueOf(reqsv.getStatus()):null));
                    Log.i("OTGReaderDrvier","CMD:" + Integer.toHexString((0xFF&reqsv.getCommand())) + "," + "SAM resStatus:" + (reqsv != null?Byte.valueOf(reqsv.getStatus()):null) + ",pkgLen:" + reqsv.getPackageLength());
                }
                // A null server reply gives -3; a non-zero server status gives -5.
                if (reqsv == null) {
                    result = -3;
                    ReaderLog.writeLog("服务器处理失败：ERR_NET_ERROR");
                    break;
                } else if(reqsv.getStatus() != 0) {
                    result = -5;
                    ReaderLog.writeLog("服务器处理失败：ERR_SAM_ERROR");//服务器处理失败
                    break;
                }
                // 0xA4 and 0xA5 only report states and fall through to the card. 0xFF and the
                // final commands break out of the loop.
                if (reqsv.getCommand() == (byte)0xFF) {
                    result = -5;
                    break;
                } else if (reqsv.getCommand() == (byte)0xA4) {
                    session.stateListener.stateChanged(12);
                    ReaderLog.writeLog("服务器处理：STATE_AUTH_ID");
                } else if (reqsv.getCommand() == (byte)0xA5) {
                    session.stateListener.stateChanged(14);
                    ReaderLog.writeLog("服务器处理：STATE_READ_INFO");
                } else if (reqsv.getCommand() == (byte)0xF2) {
                    ReaderLog.writeLog("身份证识别成功");
                    session.stateListener.stateChanged(16);
                    if (reqsv.getStatus() == 0) {
                        session.handleCardMessage(reqsv);
                        result = 0;
                    } else {
                        result = -5;
                    }
                    break;
                } else if (reqsv.getCommand() == (byte)0xF3) {
                    session.stateListener.stateChanged(16);
                    if (reqsv.getStatus() == 0) {
                        ReaderLog.writeLog("身份证识别成功");
                        // 0xF3 carries text, stored as UTF-8 in dianxinData rather than going
                        // through handleCardMessage.
                        session.dianxinData = new String(reqsv.getData(), "UTF-8");
                        result = 0;
                    } else {
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result = -5;
                    }
                    break;
                }else if (reqsv.getCommand() == (byte)0xF4) {
                    session.stateListener.stateChanged(16);
                    if (reqsv.getStatus() == 0) {
                        ReaderLog.writeLog("身份证识别成功");
                        session.handleCardMessage(reqsv);
                        result = 0;
                    } else {
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result = -5;
                    }
                    break;
                }
                // Any server message not handled above is passed to the card, and the card's reply
                // becomes the next message to the server.
                apdum = cardChannel.transceive(reqsv);
                if (apdum != null) {
                    ReaderLog.writeLog("CMD:" + Integer.toHexString((0xFF&apdum.getCommand())) + "," + "Reader resStatus:" + (apdum != null?Byte.valueOf(apdum.getStatus()):null));
                    Log.i("OTGReaderDrvier","CMD:" + Integer.toHexString((0xFF&apdum.getCommand())) + "," + "Reader resStatus:" + (apdum != null?Byte.valueOf(apdum.getStatus()):null) + ",pkgLen:" + apdum.getPackageLength());
                }
                // A null card reply or a non-zero card status gives -6.
                if (apdum == null || apdum.getStatus() != 0) {
                    result = -6;
                    ReaderLog.writeLog("其他阅读器错误");
                    break;
                }
                // The measured delay spans the server transmit and the card transceive of this
                // pass: a start at 2000 ms and a card reply at 2350 ms gives 350.
                if (apdum.getCommand() == (byte)0xA4) {
                    final long requestDelay = System.currentTimeMillis() - requestInterval;
                    setDelay(requestDelay);
                    ReaderLog.writeLog("服务器处理：STATE_AUTH_ID_SAM");
                    session.stateListener.stateChanged(13);
                } else if (apdum.getCommand() == (byte)0xA5) {
                    ReaderLog.writeLog("服务器处理：STATE_READ_INFO_SAM");
                    session.stateListener.stateChanged(15);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always wakes threads waiting on session.lock, so a caller blocked on the result is
            // released even after an early return or an exception.
            synchronized (session.lock) {
                session.lock.notifyAll();
            }
        }
    }
}
