/*
 * Wraps one socket to the decoding server, framing every write with ReaderCommands.buildCommand
 * and every read with readFrame. handshake comes first: it sends a type-0x01 frame carrying the
 * session header, checks the first reply byte, then hands off to the report callback. send and
 * receive then exchange type-0x02 frames holding ApduMessage bytes, and close can send another
 * 0x01 frame before closing the socket.
 */
package com.renletro.channel;

import com.renletro.apdu.ApduMessage;
import com.renletro.bf.ReportCallback;
import com.renletro.bi.ServerMessage;
import com.renletro.bytes.ByteUtil;
import com.renletro.command.ReaderCommands;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * 与解码服务器的消息通道：握手（会话头）、上报设备信息、收发阅读器帧
 */
public class ReportChannel {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final ReportCallback callback;
    /**
     * Stored only for callers to read back through getAttribute; the channel itself never consults
     * them.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    private ReportChannel(Socket socket, ReportCallback callback) throws IOException {
        this.socket = socket;
        this.callback = callback;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    /** The second argument is unused (always null). */
    public static ReportChannel open(Socket socket, Object unused, ReportCallback callback) throws IOException {
        return new ReportChannel(socket, callback);
    }

    /** Sends the session header and reports the device; 0 is success, else the server's code. */
    public int handshake(Object unused) throws IOException {
        // An empty payload still carries the session header, because buildCommand adds it to every
        // 0x01 frame.
        writeFrame(new byte[0], (byte) 0x01);
        byte[] reply = readFrame();
        // A non-zero first byte is the server's refusal code and ends the handshake before the
        // callback runs; an empty reply body counts as accepted.
        if (reply.length > 0 && reply[0] != 0) {
            return reply[0];
        }
        // Without a callback the handshake succeeds at once with 0; with one, its return value
        // decides the result and null stands in for the previous reply.
        return callback == null ? 0 : callback.handleReport(this, null);
    }

    public void send(ApduMessage msg) throws IOException {
        writeFrame(msg.toBytes(), (byte) 0x02);
    }

    public ApduMessage receive(ApduMessage request) throws IOException {
        return receive();
    }

    /** A command-0 reply is a ServerMessage. */
    public ApduMessage receive() throws IOException {
        byte[] body = readFrame();
        // Body byte 4 is taken as the command, and 0 selects the JSON-bearing ServerMessage;
        // bodies of four bytes or fewer always parse as plain ApduMessage.
        ApduMessage msg = body.length > 4 && body[4] == 0 ? new ServerMessage() : new ApduMessage();
        msg.parse(body);
        return msg;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** Sends the closing frame first when told to. */
    public void close(boolean sayGoodbye) {
        try {
            if (sayGoodbye) {
                writeFrame(new byte[0], (byte) 0x01);
            }
        } catch (IOException e) {
            // A failed goodbye is only printed, so the socket below still gets closed.
            e.printStackTrace();
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeFrame(byte[] data, byte type) throws IOException {
        // The 80 extra bytes must hold the 3-byte head, the 1-byte checksum and, on 0x01 frames,
        // the whole session header with its length prefixes.
        byte[] frame = new byte[data.length + 80];
        short[] len = new short[1];
        ReaderCommands.buildCommand(data, (short) data.length, frame, len, type);
        // Only the first len[0] bytes form the frame; the rest of the buffer is spare.
        out.write(frame, 0, len[0]);
        out.flush();
    }

    private byte[] readFrame() throws IOException {
        byte[] head = new byte[3];
        in.readFully(head);
        // The head is a type byte and then a little-endian length that counts the body plus two,
        // e.g. head 0x02 0x07 0x00 gives a 5-byte body.
        byte[] body = new byte[ByteUtil.readInt(false, 1, 2, head) - 2];
        in.readFully(body);
        // Consumes the one-byte checksum so the next read starts at the next frame's type byte;
        // its value is not used.
        in.readFully(new byte[1]);
        return body;
    }
}
