/*
 * Turns PosSecurityManager events into DataCallback calls for PinpadService: key codes become
 * onRange, the first keyboard data onData, the PIN block onChunk, and error 0x83 onChunk, onFinish
 * or onProgress depending on its extra. The PIN block and 0x83 paths unregister the listener and
 * stop the session that startInput opened. It reads and writes PinpadService's package-private
 * fields directly.
 */
package com.tormerix.services;

import android.os.RemoteException;

import com.renletro.log2.Logger;
import com.renletro.pboc.PbocCore;
import com.renletro.bytes.ByteUtils;
import com.renletro.util.SessionUtil;
import com.renletro.security.PosSecurityManager;
import com.renletro.security.SecurityListener;

class PinpadKeyListener implements SecurityListener {
    final PinpadService outer;

    PinpadKeyListener(PinpadService outer) {
        this.outer = outer;
    }

    @Override
    public void onKeyboardInput(PosSecurityManager posSecurityManager, int keyCode) {
        Logger.logError(this.getClass(),"onKeyboardInput:" + keyCode);
        // Codes outside 0 to 36 are only logged; the second onRange argument is always 0.
        if (keyCode >= 0 && keyCode <= 36) {
            try {
                outer.listener.onRange(keyCode, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPedVerifyPin(PosSecurityManager posSecurityManager, int code, byte[] bytes) {
    }

    @Override
    public void onKeyboardShow(PosSecurityManager posSecurityManager, byte[] bytes, int timeout) {
        // bytes must not be null, as the log line already reads its length.
        Logger.logError(this.getClass(),"onKeyboardShow: length = " + bytes.length + " data = " + ByteUtils.toHex(bytes, bytes.length));
        Logger.logError(this.getClass(),"onKeyboardShow: timeout = " + timeout);
        // inputDone lets only the first show event after startInput through, recording its byte
        // count in inputLength.
        if (!outer.inputDone) {
            outer.inputDone = true;
            try {
                outer.inputLength = bytes.length;
                outer.listener.onData(bytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInfo(PosSecurityManager posSecurityManager, int what, int extra) {
        Logger.logError(this.getClass(),"onKeyboardonInfo:" + what + " " + extra);
    }

    @Override
    public void onHwSelfCheckRet(PosSecurityManager posSecurityManager, int result) {
        Logger.logError(this.getClass(),"onHwSelfCheckRet:" + result);
    }

    @Override
    public void onError(PosSecurityManager posSecurityManager, int what, int extra) {
        Logger.logError(this.getClass(),"onError:" + what + " " + extra);
        // Other error codes are only logged and the listener stays registered.
        if (what == 0x83) {
            try {
                outer.keyboard.unregisterListener(outer.keyListener);
                SessionUtil.stop();
                // extra picks the callback: 65231 sends onChunk with no data and true, 64524 sends
                // onFinish, and any other value sends onProgress with that value.
                if (extra == 65231) {
                    outer.listener.onChunk(null, true);
                } else if (extra == 64524) {
                    outer.listener.onFinish();
                } else {
                    outer.listener.onProgress(extra);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                outer.keyboard.unregisterListener(outer.keyListener);
                SessionUtil.stop();
            }
        }
    }

    @Override
    public void onPedPinBlockRet(PosSecurityManager posSecurityManager, int code, byte[] bytes) {
        Logger.logError(this.getClass(),"onPedPinBlockRet: length = " + bytes.length);

        // Skips the first byte and takes the next eight, so bytes needs at least nine entries; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        byte[] openAMTData = new byte[8];
        System.arraycopy(bytes, 1, openAMTData, 0, 8);
        PbocCore.instance.setPinStatus(0);
        // Field 52 of the shared send fields gets its own 8-byte copy, marked present with length
        // 8.
        outer.app.mSendField[52].present = true;
        outer.app.mSendField[52].data = new byte[8];
        System.arraycopy(openAMTData, 0, outer.app.mSendField[52].data, 0, 8);
        outer.app.mSendField[52].length = 8;

        // The caller receives the bytes of the hex text, not the raw PIN block, with the flag
        // false.
        String pinBlock = ByteUtils.toHex(outer.app.mSendField[52].data, 0, 8);
        try {
            outer.keyboard.unregisterListener(outer.keyListener);
            SessionUtil.stop();
            outer.listener.onChunk(pinBlock.getBytes(), false);
        } catch (RemoteException e) {
            e.printStackTrace();
            outer.keyboard.unregisterListener(outer.keyListener);
            SessionUtil.stop();
        }
    }
}
