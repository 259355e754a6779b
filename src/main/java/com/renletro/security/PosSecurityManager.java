/*
 * Single shared client of the security service, built by the static initializer. The constructor
 * picks a looper for event delivery and registers a ServiceCallback with the service. It also
 * keeps the listener list that SecurityEventHandler walks for each event. Each service call looks
 * up the service through ServiceManager anew, and a RemoteException only prints a stack trace.
 */
package com.renletro.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.renletro.config.PosLog;
import com.renletro.config.SysConfig;

import java.util.ArrayList;

public class PosSecurityManager {
    static final boolean DEBUG;
    private static PosSecurityManager INSTANCE;
    private IBinder binder;
    private ServiceCallback callback;
    /**
     * unregisterListener replaces this list rather than editing it in place, and the field also
     * serves as the lock object, so readers take the current field value each time.
     */
    ArrayList listeners;
    SecurityEventHandler handler;

    private PosSecurityManager() {
        this.listeners = new ArrayList();
        // Listener callbacks run on the creating thread's looper, else on the main looper.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new SecurityEventHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.handler = new SecurityEventHandler(this, this, looper);
            } else {
                // With no looper at all, ServiceCallback finds a null handler and drops every
                // event.
                this.handler = null;
            }
        }

        // A local Binder object created once and passed to the service by setCallbackEnabled on
        // every call.
        this.binder = new Binder();
        this.callback = new ServiceCallback(this);

        try {
            // Registration happens once, here; a RemoteException only prints, and the constructor
            // still completes.
            this.getService().registerListener(this.callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public static PosSecurityManager getInstance() {
        return INSTANCE;
    }

    private PosSecurity getService() {
        return PosSecurityStub.asInterface(ServiceManager.getService("com.pos.service.security"));
    }

    public int sendRequest(int arg1, int arg2) {
        int result;
        try {
            result = this.getService().updateCounter(arg1, arg2);
        } catch (RemoteException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    public void unregisterListener(SecurityListener listener) {
        if (DEBUG) {
            PosLog.debug("PosSecurityManager", "unregisterListener listener= " + listener);
        }

        synchronized (this.listeners) {
            // A copy is changed, so a dispatch iterating the old list goes on undisturbed.
            this.listeners = new ArrayList(this.listeners);
            this.listeners.remove(listener);
        }
    }

    public void registerListener(SecurityListener listener) {
        synchronized (this.listeners) {
            // Null listeners and listeners already present (compared by equals) are ignored;
            // otherwise the listener is added to the current list in place.
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void setCallbackEnabled(boolean enabled) {
        try {
            this.getService().setLockState(enabled, this.binder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    static {
        // DEBUG is assigned before INSTANCE, so the flag is already set when the constructor and
        // later methods run.
        DEBUG = SysConfig.debugEnabled;
        INSTANCE = new PosSecurityManager();
    }
}
