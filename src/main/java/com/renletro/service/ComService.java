/*
 * Runs card detection for the current transaction and turns the card reader's callbacks into
 * results for the remote client. detectCards resets the reader, registers the shared static
 * cardListener, builds a detection mask from the transaction's card config and starts the query.
 * The listener handles the first detected chip, contactless or magnetic-stripe card. It records
 * the card type on the application, unregisters itself and reports through ResultNotifier;
 * contactless cards then go through handlePiccEvent. getInstance must run before detection because
 * it supplies the application object that the listener and handlePiccEvent read.
 */
package com.renletro.service;

import android.content.Intent;

import com.tormerix.base.application.BaseApplication;
import com.renletro.bytes.ByteUtils;
import com.renletro.common.TrackUtil;
import com.renletro.common.TransInfo;
import com.renletro.emvcore.EmvCoreManager;
import com.renletro.emvcore.EmvListener;
import com.renletro.log2.Logger;
import com.renletro.model.CardResult;
import com.renletro.model.CardTypes;
import com.renletro.model.MagCardResult;
import com.renletro.model.PiccResult;

public class ComService
{
    /**
     * Single listener shared by every detection; the ICC, PICC and magnetic-stripe branches and
     * every onError path unregister it after reporting.
     */
    static EmvListener cardListener;
    /**
     * Null until getInstance fetches it from BaseApplication; the listener and handlePiccEvent
     * dereference it without a check.
     */
    static BaseApplication app;
    private static TransactionFlow helper;
    private static ComService instance;
    static TranMessenger notifier;
    /**
     * Reader handle: cleared by closeDevice and re-fetched in detectCards; the magnetic-stripe
     * branch reads tracks through it.
     */
    static EmvCoreManager emvDevice;
    String text;
    private TransInfo tranInfo;
    /**
     * Set by the first onCardDetected; while it stays true, later detections return early.
     */
    public static boolean detecting;

    static {
    	instance = null;
    	emvDevice = null;
    	app = null;
    	notifier = TranMessenger.getInstance();
    	helper = TransactionFlow.getInstance();
    	detecting = false;
        cardListener = new EmvListener() {
            @Override
            public void onCardDetected(EmvCoreManager device, int cardType) {
                Logger.logInfo(getClass(), "onCardDetected = " + cardType);
                // The guard comes before the type switch, so a second callback cannot report a
                // different card.
                if(ComService.detecting) {
                	Logger.logError(getClass(), "unregisterListener");
                    return;
                }

                ComService.detecting = true;
                switch(cardType) {
                    // Chip card: records ICC on the app and the transaction, then sends onResult
                    // through type 1, notifyReady through type 2, and message 1 to the
                    // TranMessenger handler; the return skips the final log.
                    case 1: {
                        Logger.logInfo(getClass(), "icc");
                        ComService.app.CardType = CardTypes.ICC;
                        ComService.app.mCurrTran.setCardType(CardTypes.ICC);
                        EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                        ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(CardTypes.ICC), null);
                        ResultNotifier.getInstance().notifyResult(2);
                        ComService.notifier.getHandler().sendEmptyMessage(1);
                        return;
                    }
                    // Contactless: the result intent is sent first, then handlePiccEvent continues
                    // the flow within this callback; any exception from it is reported as
                    // onMessage with state PBOC and code 65297.
                    case 2: {
                        ComService.app.CardType = CardTypes.PICC;
                        ComService.app.mCurrTran.setCardType(CardTypes.PICC);
                        Logger.logError(this.getClass(), "已检测到 PICC ");
                        CardResult result = new CardResult(new Intent());
                        result.setCardType(CardTypes.PICC);
                        EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                        ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(CardTypes.PICC), result.toIntent());
                        try {
                            ComService.handlePiccEvent();
                        }
                        catch(Exception e) {
                            Logger.logError(this.getClass(), "dealWithPiccEvent检测到异常 ");
                            Intent intent = new Intent();
                            intent.putExtra("state", "PBOC");
                            intent.putExtra("code", 65297);
                            ResultNotifier.getInstance().notifyResult(0, intent, null);
                        }

                        break;
                    }
                    // Magnetic stripe: reads tracks 1 to 3 from the reader; the literal 258 is
                    // both stored as the card type and reported.
                    case 4: {
                        ComService.app.CardType = 258;
                        boolean[] info = new boolean[2];
                        Intent data = new Intent();
                        MagCardResult msrInfo = new MagCardResult(data);
                        String[] tracks = new String[3];
                        byte[] track1Value = ComService.emvDevice.readData(1);
                        if (track1Value!= null){
                            tracks[0] = new String(track1Value);
                        }

                        // Without track 2 the transaction is cancelled and both track flags are
                        // false; the reported intent then carries no track or card data.
                        byte[] track2Value = ComService.emvDevice.readData(2);
                        if (track2Value == null) {
                            ComService.emvDevice.cancelTransaction();
                            info[0] = false;
                            info[1] = false;
                            msrInfo.setTrackFlags(info);
                            EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                            ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(258), msrInfo.toIntent());
                        }else{
                            tracks[1] =  new String(track2Value);
                            String track2String =  new String(track2Value);
                            Logger.logInfo(getClass(), "获取的二磁道数据, 磁道数据长度为:" + track2Value.length);
                            msrInfo.setTrack2(track2String);
                            msrInfo.setExpiryDate(TrackUtil.getExpiryDate(track2Value));
                            msrInfo.setServiceCode(TrackUtil.getServiceCode(track2Value));
                            // info[0] marks track 2 as present and info[1] marks track 3.
                            info[0] = true;
                            Logger.logError(this.getClass(), "Comservice::track2value length = " + track2Value.length);

                            byte[] track3Value = ComService.emvDevice.readData(3);
                            if (track3Value != null) {
                                msrInfo.setTrack3(new String(track3Value));
                                info[1] = true;
                            } else {
                                info[1] = false;
                            }
                            msrInfo.setTrackFlags(info);

                            // The card number comes from the raw track 2 bytes and their length;
                            // only the masked form is logged, while the full number goes into
                            // msrInfo and the current transaction.
                            Logger.logError(this.getClass(), "磁条卡cardno = " + TrackUtil.maskCardNumber(TrackUtil.getCardNumber(track2Value, track2Value.length), true));
                            msrInfo.setCardNumber(TrackUtil.getCardNumber(track2Value, track2Value.length));
                            Logger.logError(this.getClass(), "磁条卡maskcardno = " + TrackUtil.maskCardNumber(TrackUtil.getCardNumber(track2Value, track2Value.length), true));
                            msrInfo.setMaskedCardNumber(TrackUtil.maskCardNumber(TrackUtil.getCardNumber(track2Value, track2Value.length), true));

                            ComService.app.mCurrTran.setCardNo(TrackUtil.getCardNumber(track2Value, track2Value.length));

                            msrInfo.setTrackFlags(info);
                            msrInfo.setTracks(tracks);
                            EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                            ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(258), msrInfo.toIntent());
                        }
                    }
                }
                // Reached after the PICC and magnetic-stripe branches and for any other cardType,
                // which reports nothing and leaves the listener registered.
                Logger.logError(this.getClass(), "unregisterListener");
            }

            @Override
            public void onError(EmvCoreManager device, int errorType, int errorCode) {
                Logger.logInfo(this.getClass(), "onError = " + errorType);
                Intent data = new Intent();
                // Every error type unregisters the listener, sets CardType to 257 and sends
                // onMessage with state PBOC; errorType 1 carries code -8 and all others code 170.
                switch(errorType) {
                    case 1: {
                        EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                        ComService.app.CardType = 257;
                        data.putExtra("state", "PBOC");
                        data.putExtra("code", -8);
                        Logger.logInfo(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                        ResultNotifier.getInstance().notifyResult(0, data);
                        break;
                    }
                    case 2: {
                        EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                        ComService.app.CardType = 257;
                        data.putExtra("state", "PBOC");
                        data.putExtra("code", 170);
                        Logger.logInfo(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                        ResultNotifier.getInstance().notifyResult(0, data);
                        break;
                    }
                    default: {
                        EmvCoreManager.getInstance().unregisterListener(ComService.cardListener);
                        ComService.app.CardType = 257;
                        data.putExtra("state", "PBOC");
                        data.putExtra("code", 170);
                        Logger.logInfo(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                        ResultNotifier.getInstance().notifyResult(0, data);
                    }
                }
                Logger.logError(this.getClass(), "unregisterListener");
            }

            @Override
			public void onInfo(EmvCoreManager device, int cardType, int errorCode) {
				// Only logged; no result is sent and the listener stays registered.
				Logger.logError(getClass(), "onInfo");
			}
        };
    }

    public ComService() {
        super();
        this.text = "";
        this.tranInfo = null;
    }

    public static ComService getInstance() {
        // First call only: fetches the application and initializes the transaction flow with it;
        // later calls just return the stored instance.
        if(ComService.instance == null) {
            Logger.logError(ComService.class, "实例化comService");
            ComService.app = BaseApplication.getApp();
            ComService.instance = new ComService();
            ComService.helper.init(ComService.app);
            Logger.logError(ComService.class, "获取comService");
        }

        Logger.logError(ComService.class, "初始化comService完成");
        return ComService.instance;
    }

    public static void handlePiccEvent() {
        Logger.logError(ComService.class, "dealWithPiccEvent");
        // These four transaction types take the short path, which only activates the contactless
        // card and reports the outcome; all others run the full flow with the transaction's flow
        // parameters.
        if((ComService.app.mCurrTran.getTranType() == 259 || ComService.app.mCurrTran.getTranType() == 260 || ComService.app.mCurrTran.getTranType() == 282 || ComService.app.mCurrTran.getTranType() == 272)) {
            Logger.logError(ComService.class, "走简易流程");
            // A return of 0 sends onPush with a PiccResult built from a fresh Intent; any other
            // value sends onMessage with state activate_rf_card and code 143.
            if(ComService.helper.activateRfCard() == 0) {
                PiccResult ev = new PiccResult(new Intent());
                ResultNotifier.getInstance().notifyResult(5, ev.toIntent());
            }
            else {
                Intent data = new Intent();
                data.putExtra("state", "activate_rf_card");
                data.putExtra("code", 143);
                ResultNotifier.getInstance().notifyResult(0, data);
            }
        }
        else {
            Logger.logError(ComService.class, "不走简易流程");
            // Without flow parameters the client gets type 9 (notifyStopped) and no flow starts.
            if(ComService.app.mCurrTran.getFlowParams() == null) {
                ResultNotifier.getInstance().notifyResult(9);
            }
            else {
                ComService.helper.setFlowParams(ComService.app.mCurrTran.getFlowParams());
                ComService.helper.startFlow();
            }
        }
    }

    public int detectCards() {
    	Logger.logError(getClass(), "SendMagCardInitCmd>>>");
    	// closeDevice cancels any pending reader transaction and nulls emvDevice, so the handle
    	// below is always re-fetched.
    	closeDevice();
        if(emvDevice == null) {
            emvDevice = EmvCoreManager.getInstance();
        }
        Logger.logError(getClass(), "registerListener");
        // Registration comes before queryValue, so callbacks raised by the query reach
        // cardListener.
        EmvCoreManager.getInstance().registerListener(cardListener);
        Logger.logError(getClass(), "进入设备检测----寻卡");
        // Mask bits: 2 for magnetic stripe, 1 for chip, 4 for contactless. Example: stripe and
        // chip enabled gives 2 | 1 = 3, and all three give 7.
        int devMode = 0;
        if(app.mCurrTran.getCardConfig().isMagCardUsed()) {
        	Logger.logError(getClass(), "isMagCardUsed");
            devMode = 2;
            Logger.logError(getClass(), "DevMode = " + devMode);
        }

        if(app.mCurrTran.getCardConfig().isICCardUsed()) {
        	Logger.logError(getClass(), "isICCardUsed");
            devMode |= 1;
            Logger.logError(getClass(), "DevMode = " + devMode);
        }

        if(app.mCurrTran.getCardConfig().isRFCardUsed()) {
        	Logger.logError(getClass(), "isRFCardUsed");
            devMode |= 4;
            Logger.logError(getClass(), "DevMode = " + devMode);
        }

    	Logger.logError(getClass(), "DevMode = " + devMode);
        // With no reader type enabled, all three bits are set (7).
        if(devMode == 0) {
            devMode = 7;
        }

        // 其他交易类型不检测非接卡
        if((BaseApplication.getApp().mCurrTran.getTranType() == 258 || BaseApplication.getApp().mCurrTran.getTranType() == 259 || (BaseApplication.getApp().mCurrTran.getTranType() == 260)
                || BaseApplication.getApp().mCurrTran.getTranType() == 278 || BaseApplication.getApp().mCurrTran.getTranType() == 280 || BaseApplication.getApp().mCurrTran.getTranType() == 281 || BaseApplication.getApp().mCurrTran.getTranType() == 282)) {
        }
        else {
            // -5 is ~4 in two's complement, so this clears only the contactless bit; for example,
            // 7 becomes 3 for transaction types outside the list above.
            devMode &= -5;
        }

        emvDevice.registerBinder();
        // Written only when the transaction has no terminal transaction attributes of its own; the
        // buffer from getOutputBuffer is changed in place and written back.
        if(!app.mCurrTran.hasTermTransAttr()) {
            // 写入默认的终端交易属性前两字节
            byte[] attr = emvDevice.getOutputBuffer();
            attr[0] = 54;
            attr[1] = -128;
            emvDevice.writeData(attr);
        }

        Logger.logError(getClass(), "EmvGetTermInfo = " + emvDevice.getCapkInfo().toString());
        Logger.logError(getClass(), "QPbocGetTerminalTransAttr = " + ByteUtils.toHex(emvDevice.getOutputBuffer(), emvDevice.getOutputBuffer().length));
        int ret = emvDevice.queryValue(devMode, 60000);

        Logger.logError(getClass(), "EmvDevDetect() >>>> ret :" + ret);
        // The query result is returned unchanged; a nonzero value also unregisters cardListener
        // first.
        if(ret != 0) {
            EmvCoreManager.getInstance().unregisterListener(cardListener);
        }

        return ret;
    }

    public void closeDevice() {
        // Does nothing when no reader handle is held, so repeated calls are harmless.
        if(emvDevice != null) {
            emvDevice.cancelTransaction();
            emvDevice = null;
        }

    }
}
