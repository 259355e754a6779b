/*
 * Client-side handle to a printer held by a system service that is looked up by name. open() asks
 * the service for its status and builds an instance only when the status is positive. The
 * constructor gets a per-printer remote object tied to a fresh Binder token, picks a looper and
 * registers an event forwarder, so events then flow from the forwarder through the handler to the
 * callback. Instance methods throw NullPointerException when no remote printer is held, and they
 * print the stack trace on a RemoteException.
 */
package com.renletro.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;
import com.renletro.config.SysConfig;

public class PosPrinter2{

    /**
     * Construction throws instead of leaving this null, whether the remote call fails or the
     * service returns no printer.
     */
    private PosPrinter service;

    /**
     * Identifies this client to the service in both getPrinter and connect.
     */
    private IBinder token;

    /**
     * Package-visible so the forwarder can post to it; while it is null, incoming events are
     * dropped.
     */
    PosPrinterHandler handler;

    private PosPrinterEventForwarder listener;

    /**
     * The handler reads this when each message is dispatched, so it can be set or replaced at any
     * time.
     */
    PosPrinterCallback callback;

    private static final boolean DEBUG = SysConfig.debugEnabled;

    private PosPrinter2(int serial){
        try {
            this.token = new Binder();
            this.service = getService().getPrinter(serial, token);
            // Events are delivered on the calling thread's looper if it has one, otherwise on the
            // main looper.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                this.handler = new PosPrinterHandler(this, this, looper);
            }
            else {
                looper = Looper.getMainLooper();
                if (looper != null) {
                    this.handler = new PosPrinterHandler(this, this, looper);
                }
                else {
                    this.handler = null;
                }
            }
            this.listener = new PosPrinterEventForwarder(this);
            this.service.registerListener(this.listener);
        }
        catch (RemoteException exception) {
            this.service = null;
        }
        // Null here means the RemoteException above was caught, and it is turned into this
        // exception.
        if (this.service == null) {
            throw new NullPointerException("mPosPrinter is null!!");
        }
    }

    public static final int getStatus() {
        int what = 0;
        try {
            // A RemoteException leaves what at 0, which open() treats as unavailable.
            what = getService().getStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return what;
    }

    public static void fillInfo(int where, PrinterInfo info) {
        try {
            getService().fillInfo(where, info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static PosPrinter2 open(){
        int printerState = getStatus();
        // Example: status 0 or a failed status call gives null; status 1 opens printer serial 0.
        return printerState > 0 ? new PosPrinter2(0) : null;
    }

    private static PrinterService getService(){
        IBinder binder = ServiceManager.getService("com.pos.service.printer");
        return PrinterServiceStub.asInterface(binder);
    }

    public int printText(String text){
        if(service == null) throw new NullPointerException("mPosPrinter is null!!");
        try {
            return service.printText(text);
        } catch (RemoteException e) {
            e.printStackTrace();

        }
        return -1;
    }

    public void printData(PrintData data){
        if(service == null) throw new NullPointerException("mPosPrinter is null!!");
        try {
            service.fillStatus(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(PosPrinterCallback cb) {
        this.callback = cb;
    }

    public void setSettings(PrinterSettings settings) {
        if (this.service != null) {
            try {
                // Only the flattened form is sent, so settings must be non-null.
                this.service.setSettings(settings.flatten());
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }
        else {
            throw new NullPointerException("mPosPrinter is null!!");
        }
    }

     public int printLine(String text){
         if(service == null) throw new NullPointerException("mPosPrinter is null!!");
         try {
             // Returns the result of the remote loadFont call, or -1 when the call fails.
             return service.loadFont(text);
         } catch (RemoteException e) {
             e.printStackTrace();
         }
         return -1;
     }

     public void connect(){
         if(service == null) throw new NullPointerException("mPosPrinter is null!!");
        try {
            // Detaches the event forwarder before printing starts, then hands this printer and its
            // token to the service.
            this.service.unregisterListener(this.listener);
            this.service.startPrint();
            PosPrinter2.getService().registerListener(this.service, this.token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
     }

     public PrinterSettings getSettings(){
        PrinterSettings settings = null;
         if(service == null) throw new NullPointerException("mPosPrinter is null!!");
        try {
            // The settings object is bound to this printer and filled from the service's
            // serialized form; a remote failure yields null.
            settings = new PrinterSettings(this);
            settings.unflatten(service.getSettings());
        } catch (RemoteException e) {
            e.printStackTrace();
            settings = null;
        }
        return settings;
     }

     public int getState(){
         if(service == null) throw new NullPointerException("mPosPrinter is null!!");
        try {
            // Returns the remote paper status code, or -1 when the call fails.
            return service.getPaperStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
     }

     public int getPaperStatus(){
         if(service == null) throw new NullPointerException("mPosPrinter is null!!");
        try {
            // Returns the remote temperature reading, or -1 when the call fails.
            return service.getTemperature();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
     }
}
