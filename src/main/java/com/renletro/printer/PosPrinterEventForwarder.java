/*
 * Receives printer events from the remote service and reposts them to the owning printer's
 * handler. The callback then runs on that handler's looper thread, not on the thread that
 * delivered the call. Each event is dropped while the handler is null.
 */
package com.renletro.printer;

import com.renletro.bytes.ByteUtils;

class PosPrinterEventForwarder extends PosPrinterListenerStub {

    final PosPrinter2 printer;

    PosPrinterEventForwarder(PosPrinter2 printer) {
        this.printer = printer;
    }

    @Override
    public void onStatus(int what, int lineNumber) {
        if (this.printer.handler != null) {
            // Message 1 carries the status in arg1 and the line number in arg2.
            this.printer.handler.sendMessage(printer.handler.obtainMessage(1, what, lineNumber));
        }
    }

    @Override
    public void onComplete(int requestType, int errorCode, int plugId, int chr) {
        if (this.printer.handler != null) {
            // Four ints packed into 16 bytes, decoded by the handler's message 3
            byte[] data = new byte[16];
            // The slot order must match the offsets 0, 4, 8 and 12 that the handler reads back.
            System.arraycopy(ByteUtils.intToBytes(requestType), 0, data, 0, 4);
            System.arraycopy(ByteUtils.intToBytes(errorCode), 0, data, 4, 4);
            System.arraycopy(ByteUtils.intToBytes(plugId), 0, data, 8, 4);
            System.arraycopy(ByteUtils.intToBytes(chr), 0, data, 12, 4);
            this.printer.handler.sendMessage(printer.handler.obtainMessage(3, data));
        }
    }

    @Override
    public void onError(int requestType, int errorCode) {
        if (this.printer.handler != null) {
            // Error reuses message 2, which the handler routes to onError.
            this.printer.handler.sendMessage(printer.handler.obtainMessage(2, requestType, errorCode));
        }
    }
}
