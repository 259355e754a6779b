/*
 * Runs on the looper chosen by PosSecurityManager and turns each Message posted by ServiceCallback
 * into calls on every registered SecurityListener. The message's what picks the listener method,
 * arg1 and arg2 carry ints, and obj carries a byte array. Each case holds the manager's
 * listener-list lock while it walks the list, logs each call when debugging is on, and logs and
 * swallows a listener's exception so the remaining listeners still get the event.
 */
package com.renletro.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renletro.config.PosLog;

import java.util.Iterator;

class SecurityEventHandler extends Handler {
    /**
     * Passed to each listener as its manager argument; PosSecurityManager supplies the same
     * instance for this field and for owner.
     */
    private PosSecurityManager manager;
    /**
     * The manager whose listener list is locked and iterated.
     */
    final PosSecurityManager owner;

    public SecurityEventHandler(PosSecurityManager owner, PosSecurityManager manager, Looper looper) {
        super(looper);
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cases carry no break. Each loop leaves only through the return when the iterator
        // runs out, so turning that return into a break would fall through into the next case's
        // dispatch.
        switch(msg.what) {
        case 1:
            // Iteration holds the listener list lock; a listener that unregisters from inside its
            // own callback on another thread blocks until dispatch ends, and one that does so on
            // this thread changes a copy (see PosSecurityManager.unregisterListener).
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    // next() sits outside the try, so only exceptions thrown by the listener call
                    // itself are caught and logged.
                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onInfo listener= " + listener);
                        }

                        // Example: ServiceCallback.onInfo(3, 9) posts what 1 with arg1 3 and arg2
                        // 9, and each listener gets onInfo(manager, 3, 9) in registration order.
                        listener.onInfo(this.manager, msg.arg1, msg.arg2);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onInfo failed", e);
                    }
                }
            }
        case 2:
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onError listener= " + listener);
                        }

                        // Same two-int layout as case 1, delivered to the listeners' onError
                        // instead.
                        listener.onError(this.manager, msg.arg1, msg.arg2);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onError failed", e);
                    }
                }
            }
        case 3:
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onKeyboardShow listener= " + listener);
                        }

                        // The code travels in arg1 and the bytes in obj, but listeners receive the
                        // bytes first, matching the order in onKeyboardShow's signature.
                        listener.onKeyboardShow(this.manager, (byte[])msg.obj, msg.arg1);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onKeyboardShow failed", e);
                    }
                }
            }
        // Message 4 comes from onKeyboardInput; only arg1 is meaningful.
        case 4:
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onKeyboardInput listener= " + listener);
                        }

                        listener.onKeyboardInput(this.manager, msg.arg1);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onKeyboardInput failed", e);
                    }
                }
            }
        // Message 5 comes from onPedPinBlockRet with the code in arg1 and the bytes in obj.
        case 5:
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onPedPinBlockRet listener= " + listener);
                        }

                        // Casting a null obj to byte[] succeeds, so a null array from the service
                        // reaches listeners as null.
                        listener.onPedPinBlockRet(this.manager, msg.arg1, (byte[])msg.obj);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onPedPinBlockRet failed", e);
                    }
                }
            }
        // Message 6 comes from onPedVerifyPin, laid out the same as message 5.
        case 6:
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onPedVerifyPin listener= " + listener);
                        }

                        // Same arg1 and obj layout as case 5; only the listener method differs.
                        listener.onPedVerifyPin(this.manager, msg.arg1, (byte[])msg.obj);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onPedVerifyPin failed", e);
                    }
                }
            }
        // Message 7 comes from onHwSelfCheckRet; only arg1 is meaningful.
        case 7:
            synchronized(this.owner.listeners) {
                Iterator iterator = this.owner.listeners.iterator();

                while(true) {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    SecurityListener listener = (SecurityListener)iterator.next();

                    try {
                        if(PosSecurityManager.DEBUG) {
                            PosLog.debug("PosSecurityManager", "onHwSelfCheckRet listener= " + listener);
                        }

                        // The last dispatch case; its return likewise keeps control from reaching
                        // default.
                        listener.onHwSelfCheckRet(this.manager, msg.arg1);
                    } catch (Exception e) {
                        PosLog.error("PosSecurityManager", "Listener for onHwSelfCheckRet failed", e);
                    }
                }
            }
        // Any what value outside 1 to 7 is ignored without logging.
        default:
        }
    }
}
