/*
 * Receives the service's listener callbacks on the Binder side and reposts each one to the
 * manager's handler as a Message. The what value, 1 to 7, names the event, ints go into arg1 and
 * arg2, and any byte array goes into obj. SecurityEventHandler unpacks the message on its looper,
 * and events are dropped when the manager has no handler.
 */
package com.renletro.security;

class ServiceCallback extends PosSecurityListenerStub {
    final PosSecurityManager manager;

    ServiceCallback(PosSecurityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onKeyboardInput(int value) {
        if(this.manager.handler != null) {
            // Posting the message instead of calling listeners here moves delivery off the Binder
            // thread onto the handler's looper, in arrival order.
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(4, value, 0));
        }

    }

    @Override
    public void onInfo(int first, int second) {
        if(this.manager.handler != null) {
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(1, first, second));
        }

    }

    @Override
    public void onPedPinBlockRet(int code, byte[] bytes) {
        if(this.manager.handler != null) {
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(5, code, 0, bytes));
        }

    }

    @Override
    public void onKeyboardShow(byte[] bytes, int code) {
        if(this.manager.handler != null) {
            // The code goes into arg1 even though it arrives second; SecurityEventHandler restores
            // the bytes-first order for listeners.
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(3, code, 0, bytes));
        }

    }

    @Override
    public void onHwSelfCheckRet(int value) {
        if(this.manager.handler != null) {
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(7, value, 0));
        }

    }

    @Override
    public void onError(int first, int second) {
        if(this.manager.handler != null) {
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(2, first, second));
        }

    }

    @Override
    public void onPedVerifyPin(int code, byte[] bytes) {
        if(this.manager.handler != null) {
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(6, code, 0, bytes));
        }

    }
}
