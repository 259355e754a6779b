/*
 * Builds and parses one reader frame: toBytes lays out header, little-endian length, payload and
 * XOR check, and parse does the reverse, refilling command, status, check and data. Several
 * setters are aliases of one field, so setType and setCommand, or setParam, setFlag and setStatus,
 * overwrite each other.
 */
package com.renletro.apdu;

import java.io.IOException;

/**
 * 阅读器帧：55 AA 长度(2字节小端，命令+状态+数据) 命令 状态 数据 校验(命令起逐字节异或)
 */
public class ApduMessage {
    protected byte command;
    protected byte status;
    protected byte check;
    protected byte[] data = new byte[0];

    public ApduMessage setCommand(byte command) {
        this.command = command;
        return this;
    }

    public ApduMessage setType(byte command) {
        return setCommand(command);
    }

    public ApduMessage setParam(byte status) {
        this.status = status;
        return this;
    }

    public ApduMessage setFlag(byte status) {
        return setParam(status);
    }

    public ApduMessage setStatus(byte status) {
        return setParam(status);
    }

    /** The check byte a data-less frame carries; toBytes computes it for every frame. */
    public ApduMessage setLength(byte check) {
        // toBytes and parse both overwrite this field with the computed check.
        this.check = check;
        return this;
    }

    public ApduMessage setData(byte[] data) {
        // A null array becomes empty, so getPayload and toBytes never see null; a given array is
        // kept as it is, not copied.
        this.data = data == null ? new byte[0] : data;
        return this;
    }

    public byte getCommand() {
        return command;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

    /** command, status and data */
    public byte[] getPayload() {
        byte[] d = getData();
        byte[] p = new byte[d.length + 2];
        p[0] = command;
        p[1] = status;
        System.arraycopy(d, 0, p, 2, d.length);
        return p;
    }

    public int getPackageLength() {
        // Two header bytes, two length bytes, command, status and check make 7 bytes beyond the
        // data, e.g. 10 for 3 data bytes.
        return getData().length + 7;
    }

    public byte[] toBytes() {
        byte[] p = getPayload();
        byte[] out = new byte[p.length + 5];
        out[0] = 0x55;
        out[1] = (byte) 0xAA;
        // Length is the payload size, low byte first: 3 data bytes give payload 5, so bytes 05 00
        // and a 10-byte frame.
        out[2] = (byte) p.length;
        out[3] = (byte) (p.length >> 8);
        byte x = 0;
        for (int i = 0; i < p.length; i++) {
            out[4 + i] = p[i];
            x ^= p[i];
        }
        out[out.length - 1] = x;
        check = x;
        return out;
    }

    /** Parses one frame at the start of buf (which may be longer, zero-padded). */
    public void parse(byte[] buf) throws IOException {
        if (buf == null || buf.length < 7 || buf[0] != 0x55 || buf[1] != (byte) 0xAA) {
            throw new IOException("帧头错误");
        }
        int len = (buf[2] & 0xFF) | ((buf[3] & 0xFF) << 8);
        // len counts command and status, so below 2 is rejected; the frame with its check must
        // fit, e.g. len 2 needs at least 7 bytes and yields empty data, and bytes past the check
        // are ignored.
        if (len < 2 || 4 + len + 1 > buf.length) {
            throw new IOException("帧长度错误: " + len);
        }
        byte x = 0;
        for (int i = 0; i < len; i++) {
            x ^= buf[4 + i];
        }
        if (x != buf[4 + len]) {
            throw new IOException("校验错误");
        }
        command = buf[4];
        status = buf[5];
        check = x;
        data = new byte[len - 2];
        System.arraycopy(buf, 6, data, 0, data.length);
    }
}
