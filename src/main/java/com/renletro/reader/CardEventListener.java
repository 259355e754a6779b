/*
 * Callbacks for one card read: text bytes, photo bytes, decoded card, and network delay.
 */
package com.renletro.reader;

import com.renletro.icardreader.model.IdentityCardZ;

/**
 * 读卡结果回调
 */
public interface CardEventListener {
    void idImage(byte[] image);

    void idInfo(IdentityCardZ info);

    void idInfoText(byte[] text);

    void onNetDelayChange(long delay);
}
