package com.renletro.nfc;

import android.content.Context;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ManagerInfo;

/**
 * NFC 身份证读卡流程回调（由读卡前端实现）
 */
public interface ReaderCallback {
    byte[] openId();

    byte[] authId(byte[] data);

    byte[] readInfo(byte[] data);

    void closeReader();

    int getFailCode();

    ManagerInfo getManagerInfo();

    Context getmContext();

    void handlerError(int code);

    void handlerMessage(int what, Object obj);

    void readIDSuccess(IdentityCardZ card);
}
