package com.renletro.sdk;

import android.content.Context;
import android.os.Build;

import com.renletro.pos.BankCardReader;
import com.renletro.pos.PosPrinter;
import com.renletro.pos.SdkInitListener;

import org.json.JSONObject;

/**
 * Stand-in for the WangPOS terminal SDK manager: starts at once, and hands out the printer and
 * bank-card reader stand-ins; getPosInfo gives the device model and serial as JSON ("en").
 */
public class PosSdkManager {
    private static final PosSdkManager instance = new PosSdkManager();
    private final PosPrinter printer = new PosPrinter();
    private final BankCardReader bankCardReader = new BankCardReader();
    private boolean ready;

    public static PosSdkManager getInstance() {
        return instance;
    }

    public void init(Context context, SdkInitListener listener) {
        ready = true;
        listener.onInitSuccess();
    }

    public PosPrinter getPrinter() {
        return printer;
    }

    public BankCardReader getBankCardReader() {
        return bankCardReader;
    }

    public String getPosInfo() {
        if (!ready) {
            return null;
        }
        try {
            return new JSONObject().put("model", Build.MODEL).put("en", Build.SERIAL).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
