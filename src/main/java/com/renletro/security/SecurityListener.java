/*
 * Callbacks an app implements to receive security service events through PosSecurityManager; each
 * gets the manager plus the event's ints and bytes as SecurityEventHandler unpacks them.
 */
package com.renletro.security;

public interface SecurityListener {
    void onKeyboardInput(PosSecurityManager mgr, int arg1);

    void onInfo(PosSecurityManager mgr, int arg1, int arg2);

    void onPedVerifyPin(PosSecurityManager mgr, int arg1, byte[] arg2);

    void onKeyboardShow(PosSecurityManager mgr, byte[] arg1, int arg2);

    void onHwSelfCheckRet(PosSecurityManager mgr, int arg1);

    void onError(PosSecurityManager mgr, int arg1, int arg2);

    void onPedPinBlockRet(PosSecurityManager mgr, int arg1, byte[] arg2);
}
