/*
 * Receives printer events on the handler's looper thread: status updates, errors, and completed
 * requests carrying four ints.
 */
package com.renletro.printer;

public interface PosPrinterCallback {
    public abstract void onError(PosPrinter2 printer, int what, int extra);
    public abstract void onDataReady(PosPrinter2 printer, int requestType, int errorCode, int plugId, int chr);
    public abstract void onStatus(PosPrinter2 printer, int ret, int arg);
}
