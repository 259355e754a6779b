package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK start-up callback.
 */
public interface SdkInitListener {
    void onInitSuccess();

    void onDisconnected();

    void onInitFailure(String info);
}
