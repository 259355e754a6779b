package com.renletro.nfc;

import com.renletro.apdu.ApduMessage;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ServerConnection;
import com.renletro.util.AesCipher;
import com.renletro.util.HexCodec;
import com.renletro.util.IdCardDecoder;

import java.util.Map;

/**
 * Stand-in for the WangPOS SDK's NFC ID-card flow: on a worker thread it opens the card through
 * the callback, relays the decoding server's 0xA4/0xA5 frames to authId/readInfo, and decodes the
 * final 0xF2/0xF4 answer (AES with the configured key) into readIDSuccess; failures go to
 * handlerError with the reader's code.
 */
public class NfcIdCardReader {
    private final ReaderCallback callback;

    public NfcIdCardReader(ReaderCallback callback) {
        this.callback = callback;
    }

    public void startReading() {
        new Thread("nfc-id-reader") {
            @Override
            public void run() {
                int code = read();
                if (code != 0) {
                    callback.handlerError(code);
                }
            }
        }.start();
    }

    private int read() {
        callback.handlerMessage(1, null);
        byte[] rx = callback.openId();
        if (rx == null) {
            return callback.getFailCode() == 0 ? -8 : callback.getFailCode();
        }
        ManagerInfo info = callback.getManagerInfo();
        ServerConnection conn = new ServerConnection(null).setServer(info.preferServer());
        try {
            int c = conn.connect(info);
            if (c != 0) {
                return c > 0 ? c : -9;
            }
            while (true) {
                ApduMessage tx = conn.transmit(new ApduMessage().setData(rx));
                if (tx == null) {
                    return -3;
                }
                int cmd = tx.getCommand() & 0xFF;
                if (tx.getStatus() != 0 || cmd == 0xFF) {
                    return -5;
                }
                if (cmd == 0xF2 || cmd == 0xF4) {
                    callback.readIDSuccess(decode(tx.getData(), info));
                    return 0;
                }
                rx = cmd == 0xA4 ? callback.authId(tx.getData()) : callback.readInfo(tx.getData());
                if (rx == null) {
                    return -6;
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private static IdentityCardZ decode(byte[] data, ManagerInfo info) {
        byte[] plain = new AesCipher().decrypt(data, HexCodec.fromHex(info.key()));
        byte[] text = new byte[256];
        System.arraycopy(plain, 3, text, 0, 256);
        Map<String, String> m = IdCardDecoder.decode(text, null);
        IdentityCardZ card = new IdentityCardZ();
        card.name = m.get("ID_NAME");
        card.sex = m.get("ID_GENDER_NAME");
        card.ethnicity = m.get("ID_NATION_NAME");
        card.birth = m.get("ID_BIRTHDAY");
        card.address = m.get("ID_ADDRESS");
        card.cardNo = m.get("ID_NUMBER");
        card.authority = m.get("ID_ASSIGN_ORG");
        card.period = m.get("ID_VALID_FROM") + "-" + m.get("ID_VALID_TO");
        int len = (plain[260] & 0xFF) | ((plain[261] & 0xFF) << 8);
        card.avatar = new byte[len];
        System.arraycopy(plain, 262, card.avatar, 0, len);
        return card;
    }
}
