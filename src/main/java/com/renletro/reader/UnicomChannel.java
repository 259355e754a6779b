/*
 * Wraps a connected socket to send ApduMessages framed by ReaderCommands.buildCommand with type
 * 0x02, and to read framed replies back. receive reads a 3-byte header, a body of the length minus
 * 2, and one check byte, then parses the body alone and discards the check byte. close flushes
 * first when asked, then closes the socket.
 */
package com.renletro.reader;

import com.renletro.apdu.ApduMessage;
import com.renletro.bytes.ByteUtil;
import com.renletro.command.ReaderCommands;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 联通接入的服务器通道：帧为 类型(1) 长度(2字节小端) 正文(长度-2) 校验(1)，无握手
 */
public class UnicomChannel {
    public OutputStream out;
    public DataInputStream in;
    private final Socket socket;

    public UnicomChannel(Socket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.in = new DataInputStream(socket.getInputStream());
    }

    public void send(ApduMessage msg) throws IOException {
        byte[] data = msg.toBytes();
        byte[] frame = new byte[data.length + 80];
        short[] len = new short[1];
        ReaderCommands.buildCommand(data, (short) data.length, frame, len, (byte) 0x02);
        // buildCommand stores the frame size in len[0], and only that many bytes of the buffer are
        // sent.
        out.write(frame, 0, len[0]);
        out.flush();
    }

    public ApduMessage receive(ApduMessage request) throws IOException {
        byte[] head = new byte[3];
        in.readFully(head);
        // Example: a length field of 10 gives an 8-byte body. readFully throws EOFException if the
        // stream ends partway through a frame.
        byte[] body = new byte[ByteUtil.readInt(false, 1, 2, head) - 2];
        in.readFully(body);
        in.readFully(new byte[1]);
        ApduMessage msg = new ApduMessage();
        msg.parse(body);
        return msg;
    }

    public void close(boolean flush) {
        try {
            if (flush) {
                out.flush();
            }
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
