/*
 * Dispatches numbered result events from the service to one remote ServiceCallback. setListener
 * must be called first; while no listener is set, every notification is logged as an error and
 * dropped. notifyResult maps each type from 0 to 11 to one callback method, casting data and extra
 * to that method's argument types. For types 0, 1 and 8 it calls CallbackHooks.beforeCallback
 * first.
 */
package com.renletro.service;

import android.content.Intent;
import android.os.RemoteException;

import com.renletro.common.CallbackHooks;
import com.renletro.log2.Logger;
import com.renletro.remote.ServiceCallback;

import java.util.List;

public class ResultNotifier
{
    /**
     * Created lazily by getInstance; the public constructor can still make separate instances,
     * each with its own listener.
     */
    private static ResultNotifier instance = null;
    /**
     * Receiver for all notifications; null until setListener is called.
     */
    private ServiceCallback listener;

    public ResultNotifier() {
        super();
        this.listener = null;
    }

    public static ResultNotifier getInstance() {
        if(ResultNotifier.instance == null) {
            ResultNotifier.instance = new ResultNotifier();
        }

        return ResultNotifier.instance;
    }

    /**
     * Both short overloads pass null for the missing arguments, so they suit types whose cases
     * read no argument, such as 2 (notifyReady) and 9 (notifyStopped).
     */
    public void notifyResult(int type) {
        this.notifyResult(type, null, null);
    }

    public void notifyResult(int type, Object data) {
        this.notifyResult(type, data, null);
    }

    public void notifyResult(int type, Object data, Object extra) {
        Logger.logError(this.getClass(), "notifyResult:type = " + type);
        if(this.listener == null) {
            Logger.logException(this.getClass(), new Exception("notifyResult 回调监听为空，报错"));
            return;
        }

        // Types outside 0 to 11 are logged and ignored, so the default case below is never
        // reached.
        if(type > 11 || type < 0) {
            Logger.logException(this.getClass(), new Exception("notifyResult type错误，报错"));
            return;
        }

        // Casts follow the type: for example, notifyResult(1, Integer.valueOf(cardType), intent)
        // becomes onResult(cardType, intent). A null or wrongly typed argument throws
        // ClassCastException or NullPointerException, which is not caught here.
        switch(type) {
            case 0:
             {
                try {
                    CallbackHooks.beforeCallback();
                    this.listener.onMessage(((Intent)data));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 1: {
                try {
                    CallbackHooks.beforeCallback();
                    this.listener.onResult(((Integer)data).intValue(), ((Intent)extra));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 2: {
                try {
                    this.listener.notifyReady();
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 3: {
                try {
                    this.listener.onListUpdate(((List)data));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 4: {
                try {
                    this.listener.onStatus(((String)data), ((String)extra));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 5: {
                try {
                    this.listener.onPush(((Intent)data));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 6: {
                try {
                    // Type 6 unboxes both arguments, so data must be a non-null Boolean and extra
                    // a non-null Integer.
                    this.listener.onStateChanged(((Boolean)data).booleanValue(), ((Integer)extra).intValue());
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 7: {
                try {
                    this.listener.onDownload(((Intent)data));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 8: {
                try {
                    CallbackHooks.beforeCallback();
                    this.listener.onError(((Integer)data).intValue(), ((Intent)extra));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 9: {
                try {
                    this.listener.notifyStopped();
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 10: {
                try {
                    this.listener.onUpload(((Intent)data));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            case 11: {
                try {
                    this.listener.onCancel(((Intent)data));
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }

                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Replaces any previous listener; passing null makes later notifications be dropped with an
     * error log.
     */
    public void setListener(ServiceCallback listener) {
        this.listener = listener;
    }
}
