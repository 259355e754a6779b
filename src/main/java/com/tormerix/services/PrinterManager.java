/*
 * Drives a PosPrinter2 for one print job at a time and reports the outcome to a StatusCallback.
 * print stores the callback, arms remaining, queues the text and connects. The printer then calls
 * printListener, whose onError and onStatus map printer codes to success or to failure codes
 * -40002, -40003 and -40005. Each reported result also releases UsageCounter and sets the
 * printer's status flag again through setStatusFlag.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.RemoteException;

import com.renletro.log2.Logger;
import com.renletro.printer.PosPrinter2;
import com.renletro.printer.PosPrinterCallback;
import com.renletro.printer.PrintData;
import com.renletro.printer.PrinterInfo;
import com.renletro.printer.PrinterSettings;
import com.renletro.remote.StatusCallback;

import org.json.JSONObject;

public class PrinterManager {

    private static String printerServiceName = "AIDLPrinterService";
    private static int printWidth = 348;

    private static String signBmpPath = com.renletro.storage.StoragePaths.rootDir + "sign/sign" + "/bmp.bmp";
    private static String signJpgPath = com.renletro.storage.StoragePaths.rootDir + "sign/sign" + "/jpg.bmp";

    StatusCallback callback = null;
    private Context context;
    private int retryCount = 0;

    private int pendingCount = 0;
    private JSONObject jsonParams = null;

    private String statusText = "";

    public PrinterManager(Context context) {
        // Field initializers, printer and printListener included, run before this body. So printer
        // is null here and is opened on every construction, and printListener already exists when
        // it is set as the callback.
        this.context = context;
        if (printer == null) {
            printer = PosPrinter2.open();
            printer.setCallback(printListener);
            if (PosPrinter2.getStatus() > 0) {
                PrinterInfo info = new PrinterInfo();
                PosPrinter2.fillInfo(0, info);
                if (info != null) {
                    if (info.width != 1048575) {
                        Logger.logError(getClass(), "获取打印机X轴像素点长度为" + info.width);
                    }
                }
            }
        }
    }

    PosPrinter2 printer = null;

    /**
     * Queues the text and starts the job; its result comes to callback.
     */
    public void print(String text, StatusCallback callback) {
        this.callback = callback;
        // Each job reports one result.
        remaining = 1;
        // The text is queued first and connect then starts the job. The callback must be stored
        // before this, since results arrive through printListener once the job runs.
        printer.printText(text);
        printer.connect();
    }
    /**
     * Counts how many results the current job may still report; each callback path that reports a
     * result lowers it, so later events of that job no longer reach the caller.
     */
    int remaining = 1;

    /**
     * Reads the current settings, changes only the flag and writes them back, so other settings
     * are kept; every reported result calls it with true.
     */
    final void setStatusFlag(boolean on) {
        PrinterSettings ps = printer.getSettings();
        if (on)
            ps.setFlag(1);
        else
            ps.setFlag(0);
        printer.setSettings(ps);
    }

    PosPrinterCallback printListener = new PosPrinterCallback() {
        @Override
        public void onError(PosPrinter2 posPrinter, int status, int extra) {
            Logger.logError(this.getClass(), "打印onError返回 status = " + status + " extra = " + extra);
            // Only the first result of a job gets through this guard. The onError codes differ
            // from the onStatus ones: here 1 is overheating and 2 is out of paper, while onStatus
            // uses 5 and 4 for the same failures.
            if (remaining > 0) {
                switch (status) {
                    case 1:
                        try {
                            // -40003 carries the message for printer overheating; -40002 below
                            // means out of paper and -40005 any other error.
                            callback.onFailure(-40003, "打印机过热");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            callback.onFailure(-40002, "打印机缺纸");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            callback.onFailure(-40005, "其他错误");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                Logger.logError(this.getClass(), "finishBroadcast---");
                Logger.logError(this.getClass(), "unregister");
                // After onFailure, whether or not it threw, the counter is released, the flag is
                // set and the job's one result is used up.
                UsageCounter.release();
                setStatusFlag(true);
                remaining = (remaining - 1);
            }
        }

        @Override
        public void onStatus(PosPrinter2 posPrinter, int what, int extra) {

            // The status used below comes from the PrintData that printData fills, not from the
            // what or extra arguments, which are only logged.
            PrintData pd = new PrintData();
            printer.printData(pd);
            int status = pd.status;

            Logger.logError(this.getClass(), "打印onInfo返回 status = " + status + " what = " + what + " extra = " + extra);
            if (remaining > 0) {
                // Status 1 means the job completed and 4, 5 and 6 are failures; each releases
                // UsageCounter and lowers remaining. Any other status is ignored and leaves
                // remaining unchanged.
                switch (status) {
                    case 1:
                        try {
                            // If onComplete throws, the release and setStatusFlag after it inside
                            // the try are skipped, but remaining still drops to 0.
                            callback.onComplete();
                            UsageCounter.release();
                            setStatusFlag(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        remaining = (remaining - 1);


                        break;
                    case 4:
                        try {
                            callback.onFailure(-40002, "打印机缺纸");
                            setStatusFlag(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Release sits outside the try, so it runs even when onFailure throws;
                        // setStatusFlag inside the try does not.
                        UsageCounter.release();
                        remaining = (remaining - 1);

                        break;
                    case 5:
                        try {
                            callback.onFailure(-40003, "打印机过热");
                            setStatusFlag(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        UsageCounter.release();
                        remaining = (remaining - 1);

                        break;
                    case 6:
                        try {
                            callback.onFailure(-40005, "其他错误");
                            setStatusFlag(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        UsageCounter.release();
                        remaining = (remaining - 1);
                        break;
                }
            }
        }

        // Data-ready events are ignored; they neither report to callback nor change remaining.
        @Override
        public void onDataReady(PosPrinter2 posPrinter, int requestType, int errorCode, int plugId, int chr) {

        }

    };

}
