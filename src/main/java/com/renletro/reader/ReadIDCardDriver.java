/*
 * Holds the settings and listeners for a card read, and decodes the server's final card frame into
 * an IdentityCardZ. The constructor hands the ManagerInfo to the shared ReaderManagerService
 * singleton, replacing any earlier one. idReturned decrypts when required, decodes 256 text bytes
 * taken from offset 3, and takes the photo length from bytes 260–261 and the photo from byte 262
 * on. It then gives the listener the text, the image and the card, in that order.
 */
package com.renletro.reader;

import com.renletro.apdu.ApduMessage;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.util.AesCipher;
import com.renletro.util.HexCodec;
import com.renletro.util.IdCardDecoder;

import java.util.Map;

/**
 * Driver state for BtTransThread (a ReaderChannel link): settings, stop flag, the lock the caller
 * waits on, and the decoding of the server's final card frame.
 */
class ReadIDCardDriver {
    final StateListener stateListener;
    final ManagerInfo managerInfo;
    final ReaderManagerService managerService;
    final CardEventListener listener;
    final Object lock = new Object();
    volatile boolean stopped;
    String dianxinData;

    ReadIDCardDriver(ManagerInfo managerInfo, StateListener stateListener, CardEventListener listener) {
        this.managerInfo = managerInfo;
        this.stateListener = stateListener;
        this.listener = listener;
        this.managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
    }

    /** 0xF4 data is always encrypted, other final frames when authorise is set. */
    void idReturned(ApduMessage msg) {
        byte[] data = msg.getCommand() == (byte) 0xF4 || managerInfo.authorise()
                ? new AesCipher().decrypt(msg.getData(), HexCodec.fromHex(managerInfo.key())) : msg.getData();
        byte[] text = new byte[256];
        // The data must hold at least 259 bytes, or arraycopy throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(data, 3, text, 0, 256);
        Map<String, String> m = IdCardDecoder.decode(text, null);
        IdentityCardZ card = new IdentityCardZ();
        card.originalBytes = text;
        card.name = m.get("ID_NAME");
        card.sex = m.get("ID_GENDER_NAME");
        card.ethnicity = m.get("ID_NATION_NAME");
        card.birth = m.get("ID_BIRTHDAY");
        card.address = m.get("ID_ADDRESS");
        card.cardNo = m.get("ID_NUMBER");
        card.authority = m.get("ID_ASSIGN_ORG");
        card.periodStart = m.get("ID_VALID_FROM");
        card.periodEnd = m.get("ID_VALID_TO");
        // A missing date shows as "null" in the joined period.
        card.period = card.periodStart + "-" + card.periodEnd;
        // The length is clamped to what is present. Example: bytes 0x00 0x04 give 1024, but with
        // 1200 bytes of data only 938 follow offset 262, so the photo is 938 bytes. Data shorter
        // than 262 bytes gives an empty photo.
        int len = data.length >= 262 ? (data[260] & 0xFF) | ((data[261] & 0xFF) << 8) : 0;
        card.avatar = new byte[Math.max(0, Math.min(len, data.length - 262))];
        System.arraycopy(data, 262, card.avatar, 0, card.avatar.length);
        if (listener != null) {
            listener.idInfoText(text);
            listener.idImage(card.avatar);
            listener.idInfo(card);
        }
    }
}
