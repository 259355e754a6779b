package com.renletro.nfc;

import com.renletro.util.HexCodec;

/**
 * SIM 卡读写（GSM 11.11 指令）：IMSI(7F20/6F07)、ICCID(2FE2)、本机号码(7F10/6F40)、短信中心(7F10/6F42)。
 * 读失败返回 "-1"，写成功返回 1。
 */
public class MobileCardHelper {
    private static final int MSISDN_LEN = 28;
    private static final int SMSP_LEN = 40;
    private final CardTransport transport;

    public MobileCardHelper(CardTransport transport) {
        this.transport = transport;
    }

    private boolean select(String... fids) {
        for (String fid : fids) {
            byte[] r = transport.transmitCard(HexCodec.fromHex("A0A4000002" + fid));
            if (r == null || r.length < 2 || (r[r.length - 2] != (byte) 0x90 && r[r.length - 2] != (byte) 0x9F)) {
                return false;
            }
        }
        return true;
    }

    /** Sends the command and returns the data without SW, or null when SW is not 9000. */
    private byte[] command(String hex) {
        byte[] r = transport.transmitCard(HexCodec.fromHex(hex));
        if (r == null || r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
            return null;
        }
        byte[] d = new byte[r.length - 2];
        System.arraycopy(r, 0, d, 0, d.length);
        return d;
    }

    private static String hex2(int n) {
        return HexCodec.toHex(new byte[]{(byte) n}, 0, 0, 1);
    }

    /** Nibble-swapped BCD digits, stopping at F. */
    private static String swappedDigits(byte[] d, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            int lo = d[i] & 0x0F, hi = (d[i] >> 4) & 0x0F;
            if (lo > 9) break;
            sb.append(lo);
            if (hi > 9) break;
            sb.append(hi);
        }
        return sb.toString();
    }

    private static byte[] swappedBcd(String digits, int size) {
        byte[] out = new byte[size];
        java.util.Arrays.fill(out, (byte) 0xFF);
        for (int i = 0; i < digits.length() && i / 2 < size; i++) {
            int v = digits.charAt(i) - '0';
            out[i / 2] = (byte) (i % 2 == 0 ? (out[i / 2] & 0xF0) | v : (out[i / 2] & 0x0F) | (v << 4));
        }
        return out;
    }

    public String queryImsi() {
        if (!select("3F00", "7F20", "6F07")) return "-1";
        byte[] d = command("A0B0000009");
        if (d == null || d.length < 9 || d[0] < 1) return "-1";
        String digits = swappedDigits(d, 1, d[0]);
        // The first nibble is the parity/type nibble, not a digit.
        return Integer.toString((d[1] >> 4) & 0x0F) + digits.substring(Math.min(2, digits.length()));
    }

    public String readImsi() {
        return queryImsi();
    }

    public String queryUsimNo() {
        if (!select("3F00", "2FE2")) return "-1";
        byte[] d = command("A0B000000A");
        return d == null ? "-1" : swappedDigits(d, 0, d.length);
    }

    public String queryPhoneNumber() {
        if (!select("3F00", "7F10", "6F40")) return "-1";
        byte[] d = command("A0B20104" + hex2(MSISDN_LEN));
        if (d == null || d.length < 14) return "-1";
        int off = d.length - 14;
        return swappedDigits(d, off + 2, Math.max(0, (d[off] & 0xFF) - 1));
    }

    public String readMsgNumber() {
        if (!select("3F00", "7F10", "6F42")) return "-1";
        byte[] d = command("A0B20104" + hex2(SMSP_LEN));
        if (d == null || d.length < 28) return "-1";
        int off = d.length - 28 + 13;
        return swappedDigits(d, off + 2, Math.max(0, (d[off] & 0xFF) - 1));
    }

    public int writeImsi(String imsi) {
        if (!select("3F00", "7F20", "6F07")) return -1;
        // Length byte, then the type nibble 9 (odd digits) or 1 ahead of the digits.
        String digits = (imsi.length() % 2 == 1 ? "9" : "1") + imsi;
        byte[] body = new byte[9];
        body[0] = 8;
        System.arraycopy(swappedBcd(digits, 8), 0, body, 1, 8);
        return command("A0D6000009" + HexCodec.toHex(body, 0, 0, 9)) == null ? -1 : 1;
    }

    /** Writes the SMS centre number; validFlag goes into the parameter-indicator byte. */
    public int writeMsgNumber(String number, byte validFlag) {
        if (!select("3F00", "7F10", "6F42")) return -1;
        byte[] rec = command("A0B20104" + hex2(SMSP_LEN));
        if (rec == null || rec.length < 28) return -1;
        int base = rec.length - 28;
        rec[base] = validFlag;
        String digits = number.startsWith("+") ? number.substring(1) : number;
        rec[base + 13] = (byte) ((digits.length() + 1) / 2 + 1);
        rec[base + 14] = (byte) (number.startsWith("+") ? 0x91 : 0x81);
        System.arraycopy(swappedBcd(digits, 10), 0, rec, base + 15, 10);
        return command("A0DC0104" + hex2(rec.length) + HexCodec.toHex(rec, 0, 0, rec.length)) == null ? -1 : 1;
    }

    /** ICCID and IMSI joined by "|". */
    public String readMobileInfo() {
        String iccid = queryUsimNo();
        if ("-1".equals(iccid)) return "-1";
        return iccid + "|" + queryImsi();
    }

    public String readSmStatus() {
        return readMsgNumber();
    }

    /** The SMS centre through the USIM application (7FFF) when the GSM path fails. */
    public String readSmFallback() {
        if (!select("3F00", "7FFF", "6F42")) return "-1";
        byte[] d = command("A0B20104" + hex2(SMSP_LEN));
        if (d == null || d.length < 28) return "-1";
        int off = d.length - 28 + 13;
        return swappedDigits(d, off + 2, Math.max(0, (d[off] & 0xFF) - 1));
    }

    public String writeMobileCard(String imsi) {
        return writeImsi(imsi) == 1 ? "0" : "-1";
    }

    /** Writes IMSI and SMS centre; "0", or "步骤||错误码". The times and pass arguments are not written to the card. */
    public String writeScaleCard(String imsi, String smsNo, String times, String pass) {
        if (writeImsi(imsi) != 1) return "imsi||-2";
        if (writeMsgNumber(smsNo, (byte) 0) != 1) return "sms||-4";
        return "0";
    }
}
