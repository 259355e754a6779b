/*
 * Listens on a loopback port and gives each accepted connection its own daemon thread, which keeps
 * that connection's login flag, step counter, card UID and challenge, so sessions do not share
 * progress. A second header frame on the same connection, the end of the stream or an I/O error
 * ends the session and closes its socket. stop closes the listening socket, which makes accept
 * throw and ends the accept loop, then closes every socket accepted so far.
 */
package stub.reader;

import com.renletro.apdu.ApduMessage;
import com.renletro.bi.ServerMessage;
import com.renletro.util.AesCipher;
import com.renletro.util.HexCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the ID-card decoding ("cloud SAM") server, on 127.0.0.1. It speaks the relay
 * protocol of ServerConnection/ReportChannel: frames [type][length LE][body][xor]; type 0x01 is
 * the session header (answered with status 0), type 0x02 carries a reader frame. A command-0
 * frame is the device login (account and AES-encrypted password checked, RESULT_CODE 0 or 2).
 * Relayed reader answers (command 0x10) are driven through open card -> 0xA4 authenticate (a
 * random challenge the reader must answer with its card UID) -> 0xA5 read -> 0xF2 (after login)
 * or 0xF4: the card data laid out as the reader code parses it (text block at 3, photo length at
 * 260, photo at 262, 16-byte dn after 3 bytes: "DN" and the card data's CRC-32 in 14 digits),
 * AES-encrypted with the configured key.
 */
public class DecodeServer {
    private final String account;
    private final String password;
    private final byte[] key;
    private final ServerSocket server;
    /** When set, connections are accepted but never answered. */
    public volatile boolean stall;
    private final java.util.List<Socket> sessions = new java.util.concurrent.CopyOnWriteArrayList<Socket>();

    public DecodeServer(int port, String account, String password, String keyHex) throws IOException {
        this.account = account;
        this.password = password;
        this.key = HexCodec.fromHex(keyHex);
        this.server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("decode-server") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        sessions.add(s);
                        Thread c = new Thread("decode-session") {
                            @Override
                            public void run() {
                                session(s);
                            }
                        };
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : sessions) {
            s.close();
        }
    }

    private void session(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            boolean hello = false, loggedIn = false;
            int step = 0;
            byte[] uid = null, challenge = null;
            while (true) {
                int type = in.read();
                if (type < 0) break;
                int len = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                byte[] body = new byte[len - 2];
                in.readFully(body);
                in.readFully(new byte[1]);
                if (stall) continue;
                if (type == 0x01) {
                    if (hello) break;
                    hello = true;
                    write(out, 0x01, new byte[]{0});
                    continue;
                }
                ApduMessage req = body.length > 4 && body[4] == 0 ? new ServerMessage() : new ApduMessage();
                req.parse(body);
                ApduMessage reply;
                if (req instanceof ServerMessage) {
                    ServerMessage login = (ServerMessage) req;
                    byte[] pw = new AesCipher().decrypt(HexCodec.decode(String.valueOf(login.get("ACCESS_PASSWORD"))), key);
                    loggedIn = account.equals(login.get("ACCESS_ACCOUNT")) && pw != null && password.equals(new String(pw, "UTF-8"));
                    reply = new ServerMessage().put("RESULT_CODE", loggedIn ? 0 : 2)
                            .put("ACCESS_ID", loggedIn ? UUID.randomUUID().toString() : null).setCommand((byte) 0);
                } else if (step == 0 && req.getData().length > 0) {
                    uid = req.getData();
                    challenge = new byte[8];
                    new SecureRandom().nextBytes(challenge);
                    reply = new ApduMessage().setCommand((byte) 0xA4).setData(challenge);
                    step = 1;
                } else if (step == 1 && Arrays.equals(req.getData(), xor(challenge, uid))) {
                    reply = new ApduMessage().setCommand((byte) 0xA5).setData(new byte[]{1});
                    step = 2;
                } else if (step == 2 && req.getData().length > 256) {
                    byte[] plain = layout(req.getData());
                    reply = new ApduMessage().setCommand((byte) (loggedIn ? 0xF2 : 0xF4)).setData(new AesCipher().encrypt(plain, key));
                    step = 3;
                } else {
                    reply = new ApduMessage().setCommand((byte) 0xFF);
                }
                write(out, 0x02, reply.toBytes());
            }
        } catch (IOException e) {
            // client gone
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private static byte[] xor(byte[] a, byte[] k) {
        byte[] r = a.clone();
        for (int i = 0; i < r.length; i++) {
            r[i] ^= k[i % k.length];
        }
        return r;
    }

    private static byte[] layout(byte[] card) {
        int photoLen = card.length - 256;
        byte[] p = new byte[262 + photoLen + 3 + 16];
        System.arraycopy(card, 0, p, 3, 256);
        p[260] = (byte) photoLen;
        p[261] = (byte) (photoLen >> 8);
        System.arraycopy(card, 256, p, 262, photoLen);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(card);
        byte[] dn = String.format("DN%014d", crc.getValue()).getBytes();
        System.arraycopy(dn, 0, p, 262 + photoLen + 3, 16);
        return p;
    }

    private static void write(OutputStream out, int type, byte[] body) throws IOException {
        byte[] f = new byte[body.length + 4];
        f[0] = (byte) type;
        f[1] = (byte) (body.length + 2);
        f[2] = (byte) ((body.length + 2) >> 8);
        byte x = 0;
        for (int i = 0; i < body.length; i++) {
            f[3 + i] = body[i];
            x ^= body[i];
        }
        f[f.length - 1] = x;
        out.write(f);
        out.flush();
    }
}
