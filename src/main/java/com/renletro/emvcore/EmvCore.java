/*
 * Declares the remote interface of a card transaction service; every method may throw
 * RemoteException because calls can cross a process boundary. Parameter records go in as the
 * Parcelables AppList and Capk, and getAppList returns AppList objects rebuilt by AppList.CREATOR.
 * Callback objects arrive either as EmvCoreListener or as a raw IBinder, which
 * EmvCoreListenerStub.asInterface turns into an EmvCoreListener. That listener is either the local
 * object or an EmvCoreListenerProxy.
 */
package com.renletro.emvcore;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.renletro.bytes.PosByteArray;

/**
 * Because this extends IInterface, every implementation must provide asBinder so that it can be
 * handed across Binder.
 */
public interface EmvCore extends IInterface {

    public int getErrorCode() throws RemoteException;

    public int getResultCode() throws RemoteException;

    public int getStatusFlags() throws RemoteException;

    public int getTransactionStatus() throws RemoteException;

    public int getCurrencyCode() throws RemoteException;

    public int getAmount() throws RemoteException;

    public int getCountryCode() throws RemoteException;

    public int getTransactionDate() throws RemoteException;

    public int getTransactionTime() throws RemoteException;

    public String getAppLabel() throws RemoteException;

    public void resetCard() throws RemoteException;

    public int getOnlineResult() throws RemoteException;

    public int getOfflineResult() throws RemoteException;

    public int getSelectedIndex() throws RemoteException;

    public int selectApp(int index) throws RemoteException;

    public int selectAppWithFlag(int index, int flag) throws RemoteException;

    public int setTransactionParams(int opType, int cardType, int timeout) throws RemoteException;

    /**
     * Amount, cashback and date arrive as raw byte arrays while the time is an int; this interface
     * fixes no length or encoding for them.
     */
    public int startTransaction(int opType, byte[] amount, byte[] extra, int flag, byte[] cashback
            , int timeout, byte[] opDate, int opTime) throws RemoteException;

    /**
     * When received over Binder, each element is rebuilt by AppList.CREATOR, so its arrays have
     * exactly the wire sizes (for example, 33 bytes for appName and 17 for aid).
     */
    public AppList[] getAppList() throws RemoteException;

    /**
     * When sent over Binder, the key is flattened by Capk.writeToParcel, so oversized arrays reach
     * the receiver cut down and short ones zero-padded.
     */
    public int addCapk(Capk key) throws RemoteException;

    /**
     * When sent over Binder, the same padding and cutting applies through AppList.writeToParcel;
     * ddol and tdol longer than 256 bytes lose their tail.
     */
    public int addAppEntry(AppList entry) throws RemoteException;

    public int getAppCount() throws RemoteException;

    public int addRevocationEntry(EmvParam param) throws RemoteException;

    public void setOnlineCallback(RevocList revocList) throws RemoteException;

    /**
     * Takes a raw IBinder. For a listener built on EmvCoreListenerStub, its asBinder returns the
     * stub itself, and that is what gets passed.
     */
    public void registerListener(IBinder binder) throws RemoteException;

    public int setMerchantId(String merchantId) throws RemoteException;

    /**
     * Takes the same raw IBinder form as registerListener.
     */
    public void unregisterListener(IBinder binder) throws RemoteException;

    public void abort() throws RemoteException;

    /**
     * Takes the typed listener; any EmvCoreListenerStub subclass qualifies, because the stub
     * implements EmvCoreListener.
     */
    public void setListener(EmvCoreListener listener) throws RemoteException;

    public void setAccountInfo(String accountInfo) throws RemoteException;

    public String getAppLabelAt(int index) throws RemoteException;

    public EmvParam getRevocationInfo() throws RemoteException;

    public int getTagOffset(int tagId) throws RemoteException;

    public void setTimeout(int timeout) throws RemoteException;

    public void setTerminalConfig(DeviceInfo deviceInfo) throws RemoteException;

    public void reset() throws RemoteException;

    public void setTransactionCallback(PosTermInfo termInfo) throws RemoteException;

    public byte[] getRandomNumber() throws RemoteException;

    public String getFirmwareVersion() throws RemoteException;

    public void setConfig(byte[] data) throws RemoteException;

    public byte[] getCardData() throws RemoteException;

    /**
     * Takes the typed listener, unlike unregisterListener, which takes an IBinder.
     */
    public void removeListener(EmvCoreListener listener) throws RemoteException;

    public byte[] getKernelData() throws RemoteException;

    /**
     * The two PosByteArray arguments are separate objects of the same type, so their order in the
     * call matters.
     */
    public int processCard(byte[] cardData, int cardType, PosByteArray dataCallback
            ,  PosByteArray statusCallback) throws RemoteException;

    public byte[] getPanData() throws RemoteException;

    public int getErrorDetail() throws RemoteException;

    public int getPinTryCount() throws RemoteException;

    public int getLastSw() throws RemoteException;

    public int getLastResponse() throws RemoteException;

    public int getFlags() throws RemoteException;

    public int getMode() throws RemoteException;

    public int getReturnCode() throws RemoteException;

    public int setParam(int mode, int timeout) throws RemoteException;

    public int checkParam(String paramName) throws RemoteException;

    public String getMessage(int index) throws RemoteException;

    public int getPowerState() throws RemoteException;

    public void powerOn(int mode) throws RemoteException;

    public void powerOff() throws RemoteException;

    public int getHashIndex(String formatId) throws RemoteException;

    public long getTimestamp() throws RemoteException;

    public int getMaxRetry() throws RemoteException;

    public int verifyString(String bankName) throws RemoteException;

    public int verifyData(byte[] data) throws RemoteException;

    public byte[] getTagValue(int tagId) throws RemoteException;

    public int getTagLength(int tagId) throws RemoteException;

    public void setPublicKey(byte[] key) throws RemoteException;

    public int getPasswordLength(String password) throws RemoteException;

    public int setTerminalParam(String tag, String value) throws RemoteException;

    public void setAuthData(byte[] data) throws RemoteException;

    public byte[] getAuthData(int type) throws RemoteException;

    public void setPassword(String password) throws RemoteException;

    public byte[] getTrackData() throws RemoteException;

    public int getRetryCount() throws RemoteException;

    public int getTimeoutValue() throws RemoteException;

    public int getDataLength() throws RemoteException;

    public int getStringLength(String str) throws RemoteException;

    public String getFieldName(int index) throws RemoteException;

    public int isValidString(String str) throws RemoteException;

    public int getLoopCount() throws RemoteException;

    public int getIndex(int offset) throws RemoteException;

    public int getKeyLength(String keyName) throws RemoteException;

    public int getLinkState() throws RemoteException;

    public int getChannel(int index) throws RemoteException;

    public int getKeyIndex(String keyName) throws RemoteException;

    public int getBatteryLevel() throws RemoteException;

    public void setBrightness(int brightness) throws RemoteException;

    public void setVolume(int volume) throws RemoteException;

    public String getLastError() throws RemoteException;

    public int getSlotCount() throws RemoteException;

    public void setSlot(int slot) throws RemoteException;

    public int getFlagsAt(int index) throws RemoteException;

    public byte[] getPinBlock() throws RemoteException;

    public int getPinState() throws RemoteException;

    public int getPinResult(int index) throws RemoteException;

    public void setKeyValue(byte[] keyData) throws RemoteException;

    public void setPinLength(int length) throws RemoteException;

    /**
     * The key index here is a byte, while most other index parameters in this interface are ints.
     */
    public void setKeyData(byte keyIndex, byte[] keyData) throws RemoteException;

    public byte[] getEncryptedPin() throws RemoteException;

    public int getKeyState() throws RemoteException;

    public int getKeyCode(int index) throws RemoteException;

    public int getSessionId() throws RemoteException;

    public int getSessionStatus(int index) throws RemoteException;

    public DeviceInfo getTerminalConfig() throws RemoteException;

    public void setTerminalMode(int mode) throws RemoteException;

    public int getTransactionCount() throws RemoteException;

    public void setTransactionLimit(int limit) throws RemoteException;

    public int getVerifyResult() throws RemoteException;

    public int getVerifyStatus(int index) throws RemoteException;

    public int getWaitTime() throws RemoteException;

    public void setWaitTime(int time) throws RemoteException;

    public int getEntryMode() throws RemoteException;

    public int getEntryStatus(int index) throws RemoteException;

    public int getOutputLength() throws RemoteException;

    public int getOutputStatus(int index) throws RemoteException;

    public int getFinalResult() throws RemoteException;

    public void setFinalResultCode(int index) throws RemoteException;

    /**
     * Same signature shape as setKeyData: a byte index followed by a data array.
     */
    public void setCardKey(byte index, byte[] data) throws RemoteException;

    public byte[] getTlvData() throws RemoteException;

    public String getSerialNumber() throws RemoteException;

    public String getCardNumber() throws RemoteException;

    public int getCardState() throws RemoteException;

    /**
     * Returns the same type that setTransactionCallback accepts.
     */
    public PosTermInfo getTransactionInfo() throws RemoteException;

}
