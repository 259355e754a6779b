package stub.reader;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a SIM card inside the ID-card reader: a small GSM 11.11 file system (SELECT,
 * READ/UPDATE BINARY, READ/UPDATE RECORD on record 1) holding IMSI, ICCID, MSISDN and SMSP.
 */
public class SimCard {
    public final byte[] atr = {0x3B, 0x16, (byte) 0x94, 0x71, 0x01, 0x01, 0x05, 0x02, 0x00};
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private String current = "3F00";

    public byte[] process(byte[] apdu) {
        if (apdu.length < 5 || apdu[0] != (byte) 0xA0) {
            return sw(0x6E, 0x00);
        }
        int ins = apdu[1] & 0xFF, le = apdu[4] & 0xFF;
        if (ins == 0xA4) {
            String fid = String.format("%02X%02X", apdu[5], apdu[6]);
            if (!fid.startsWith("3F") && !fid.startsWith("7F") && !files.containsKey(fid)) {
                return sw(0x94, 0x04);
            }
            current = fid;
            return sw(0x9F, 0x0F);
        }
        byte[] file = files.get(current);
        if (file == null) {
            return sw(0x94, 0x00);
        }
        // P1 and P2 are ignored, so reads start at byte 0 and updates replace the whole file; GSM
        // 11.11 takes them as offset or record number.
        if (ins == 0xB0 || ins == 0xB2) {
            byte[] out = new byte[le + 2];
            System.arraycopy(file, 0, out, 0, Math.min(le, file.length));
            out[le] = (byte) 0x90;
            return out;
        }
        if (ins == 0xD6 || ins == 0xDC) {
            byte[] data = new byte[le];
            System.arraycopy(apdu, 5, data, 0, le);
            files.put(current, data);
            return sw(0x90, 0x00);
        }
        return sw(0x6D, 0x00);
    }

    private static byte[] sw(int a, int b) {
        return new byte[]{(byte) a, (byte) b};
    }
}
