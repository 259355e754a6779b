/*
 * Runs on the looper given at construction and turns forwarder messages into callback calls.
 * Message 1 is status, message 2 is error, and message 3 is a completed request whose four ints
 * arrive packed in a byte array. The callback is read from the owner as each message is handled,
 * so messages arriving while it is null are dropped. Other codes are ignored.
 */
package com.renletro.printer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.renletro.bytes.ByteUtils;

class PosPrinterHandler extends Handler {

    final PosPrinter2 owner;
    /**
     * PosPrinter2 passes itself as both owner and printer, so the callback receives the instance
     * it was set on.
     */
    private PosPrinter2 printer;

    public PosPrinterHandler(PosPrinter2 owner, PosPrinter2 printer, Looper looper) {
        super(looper);
        this.owner = owner;
        this.printer = printer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            default: {
                break;
            }
            case 1: {
                if (this.owner.callback != null) {
                    this.owner.callback.onStatus(this.printer, msg.arg1, msg.arg2);
                }
                break;
            }
            case 2: {
                if (this.owner.callback != null) {
                    // Message 2 comes from onError, so arg1 and arg2 carry requestType and
                    // errorCode.
                    this.owner.callback.onError(this.printer, msg.arg1, msg.arg2);
                }
                break;
            }
            case 3: {
                if (this.owner.callback != null) {
                    byte[] bts = (byte[])msg.obj;
                    // Reads four-byte slices in the same order the forwarder wrote them.
                    int requestType = ByteUtils.bytesToInt(bts, 0, 4);
                    int errorCode = ByteUtils.bytesToInt(bts, 4, 8);
                    int plugId = ByteUtils.bytesToInt(bts, 8, 12);
                    int chr = ByteUtils.bytesToInt(bts, 12, 16);
                    owner.callback.onDataReady(this.printer, requestType, errorCode, plugId, chr);
                }
                break;
            }
        }
    }
}
