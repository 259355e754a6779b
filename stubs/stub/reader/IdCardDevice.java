package stub.reader;

import com.renletro.apdu.ApduMessage;

/**
 * Stand-in for the ID-card reader hardware (Bluetooth SPP or USB HID). It holds one card (the
 * 256-byte text block and the 1024-byte photo), a SIM card and its serial number, and answers
 * the reader frames (and, on the terminal, NFC-B commands): 0x90 open card, 0xA4 authenticate (answers the server's challenge),
 * 0xA5 read (text block and photo), 0x91 field reset, 0x11/0x12/0x13 SIM power on, APDU, power
 * off, 0x28 serial number. A missing card or SIM gives status 1.
 */
public class IdCardDevice {
    public byte[] text;
    public byte[] photo;
    public SimCard sim = new SimCard();
    public byte[] serial = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, 0x10};
    /** The SIM answers APDUs only between power on (0x11) and power off (0x13). */
    public boolean simPowered;
    public final byte[] uid = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

    public ApduMessage handle(ApduMessage req) {
        byte cmd = req.getCommand();
        ApduMessage rx = new ApduMessage().setCommand(cmd).setParam((byte) 0);
        switch (cmd & 0xFF) {
            case 0x90:
                return text == null ? rx.setParam((byte) 1) : rx.setData(uid);
            case 0xA4:
                byte[] c = req.getData().clone();
                for (int i = 0; i < c.length; i++) {
                    c[i] ^= uid[i % uid.length];
                }
                return text == null ? rx.setParam((byte) 1) : rx.setData(c);
            case 0xA5:
                if (text == null) {
                    return rx.setParam((byte) 1);
                }
                byte[] d = new byte[text.length + photo.length];
                System.arraycopy(text, 0, d, 0, text.length);
                System.arraycopy(photo, 0, d, text.length, photo.length);
                return rx.setData(d);
            case 0x91:
                return rx;
            case 0x13:
                simPowered = false;
                return rx;
            case 0x11:
                simPowered = sim != null;
                return sim == null ? rx.setParam((byte) 1) : rx.setData(sim.atr);
            case 0x12:
                return !simPowered ? rx.setParam((byte) 1) : rx.setData(sim.process(req.getData()));
            case 0x28:
                return rx.setData(serial);
            default:
                return rx.setParam((byte) 0xFF);
        }
    }

    /** NFC-B (terminal): REQB 05 00 00 gives the UID; else the first byte is the step, as a reader frame. */
    public byte[] nfc(byte[] cmd) throws java.io.IOException {
        if (text == null) {
            throw new java.io.IOException("Tag was lost.");
        }
        // Only the first byte is checked here, so any command starting 0x05 is taken as REQB.
        // Under ISO 14443-3 a Type B card answers REQB with an ATQB that starts 0x50 and carries a
        // 4-byte PUPI, not this 8-byte uid.
        if (cmd[0] == 0x05) {
            return uid;
        }
        ApduMessage rx = handle(new ApduMessage().setCommand(cmd[0]).setData(java.util.Arrays.copyOfRange(cmd, 1, cmd.length)));
        if (rx.getStatus() != 0) {
            throw new java.io.IOException("Transceive failed");
        }
        return rx.getData();
    }

    private final java.io.ByteArrayOutputStream usbIn = new java.io.ByteArrayOutputStream();
    private final java.util.LinkedList<byte[]> usbOut = new java.util.LinkedList<byte[]>();

    /** USB: one 64-byte report from the app; a complete frame is answered at once. */
    public synchronized void usbWrite(byte[] report) {
        usbIn.write(report, 0, report.length);
        byte[] b = usbIn.toByteArray();
        if (b.length < 4) {
            return;
        }
        int len = (b[2] & 0xFF) | ((b[3] & 0xFF) << 8);
        if (b.length < len + 5) {
            return;
        }
        usbIn.reset();
        try {
            ApduMessage req = new ApduMessage();
            req.parse(b);
            byte[] reply = handle(req).toBytes();
            for (int i = 0; i < reply.length; i += 64) {
                usbOut.add(java.util.Arrays.copyOfRange(reply, i, i + 64));
            }
        } catch (java.io.IOException e) {
            // a broken frame gets no answer
        }
    }

    /** USB: the next 64-byte report for the app (zeros when there is none). */
    public synchronized byte[] usbRead() {
        return usbOut.isEmpty() ? new byte[64] : usbOut.removeFirst();
    }

    /** Reads frames from the app and writes the answers back, until the stream ends. */
    public Thread serve(final java.io.InputStream fromApp, final java.io.OutputStream toApp) {
        Thread t = new Thread("reader-stand-in") {
            @Override
            public void run() {
                try {
                    java.io.DataInputStream in = new java.io.DataInputStream(fromApp);
                    while (true) {
                        byte[] head = new byte[4];
                        in.readFully(head);
                        int len = (head[2] & 0xFF) | ((head[3] & 0xFF) << 8);
                        byte[] frame = new byte[len + 5];
                        System.arraycopy(head, 0, frame, 0, 4);
                        in.readFully(frame, 4, len + 1);
                        ApduMessage req = new ApduMessage();
                        req.parse(frame);
                        toApp.write(handle(req).toBytes());
                        toApp.flush();
                    }
                } catch (java.io.IOException e) {
                    // the app closed the link
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }
}
