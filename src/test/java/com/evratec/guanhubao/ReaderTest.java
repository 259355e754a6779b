/*
 * Tests ID-card and SIM reading against an IdCardDevice that answers the reader's protocol, and a
 * DecodeServer on a local port. Cards are read over Bluetooth through the shadow RFCOMM socket,
 * over NFC on the terminal through the NfcLink shadow, and over USB through the UsbRequestLink and
 * UsbConnectionLink shadows. Other tests cover image building and signing. setUp gives each test a
 * fresh device with a known text block and photo and empties the shared manager's server list;
 * tearDown stops the server and waits for reader threads to end.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.model.FileMessage;
import com.renletro.reader.CardEventListener;
import com.renletro.reader.CardReaderSession;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.RetryPolicy;
import com.renletro.reader.StateListener;
import com.renletro.reader.ReaderManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import sunrise.IDImageUtil;
import sunrise.RsaSigner;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.wangpos.WangPOSCardReader;
import stub.reader.DecodeServer;
import stub.reader.IdCardDevice;

/** ID cards through the Bluetooth reader stand-in and the decoding server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * Bluetooth address under which pairReader bonds the device.
     */
    static final String MAC = "00:11:22:33:44:55";
    /**
     * Same key for DecodeServer and the readers, so both sides agree.
     */
    static final String KEY = "00112233445566778899AABBCCDDEEFF";
    static final int PORT = 18090;

    Application app;
    /**
     * Set only by startServer, which is why tearDown checks it for null.
     */
    DecodeServer server;
    IdCardDevice device;

    /** The card's 256-byte text block, UCS-2 LE fields padded with spaces. */
    static byte[] textBlock(String name, String number, String validTo) {
        // Nine fields in card order; only name, number and end of validity vary between calls.
        String[] f = {name, "1", "01", "19900101", "北京市东城区景山前街4号", number, "北京市公安局东城分局", "20200101", validTo};
        // Byte length of each field. They sum to 220, so the last 36 of the 256 bytes stay zero.
        int[] len = {30, 2, 4, 16, 70, 36, 30, 16, 16};
        byte[] b = new byte[256];
        int pos = 0;
        for (int i = 0; i < f.length; i++) {
            StringBuilder s = new StringBuilder(f[i]);
            while (s.length() < len[i] / 2) s.append(' ');
            byte[] e = s.toString().getBytes(Charset.forName("UTF-16LE"));
            // Copies exactly len[i] bytes, so a field longer than its slot is cut.
            System.arraycopy(e, 0, b, pos, len[i]);
            pos += len[i];
        }
        return b;
    }

    static byte[] photo() {
        byte[] p = new byte[1024];
        // Fills 1024 bytes with i * 7 kept to its low byte; i = 37 gives 259, which is stored as
        // 3.
        for (int i = 0; i < p.length; i++) p[i] = (byte) (i * 7);
        return p;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants the app's declared permissions plus phone state and Bluetooth connect and scan,
        // so the readers' permission checks pass.
        shadowOf(app).grantPermissions(MyApplication.PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        device = new IdCardDevice();
        device.text = textBlock("张三", "110101199001011234", "20400101");
        device.photo = photo();
        // The manager is shared by all tests; emptying its server list keeps servers set earlier
        // from being used.
        ReaderManagerService.getManager().setServers(Collections.emptyList());
    }

    /** Stops the stand-ins and lets the readers' worker threads end, so no read outlives its test. */
    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        ReaderManagerService.getManager().unRegisterReceiver();
        // Polls every 50 ms for at most 20 seconds; if reader threads are still alive then, the
        // test ends anyway.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && readerThreadsAlive()) {
            Thread.sleep(50);
        }
    }

    static boolean readerThreadsAlive() {
        // A thread counts as a reader thread if any frame of its stack is in a class whose name
        // starts with one of these prefixes.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("com.renletro.reader.CardReader") || e.getClassName().startsWith("com.renletro.nfc.NfcIdCardReader")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pairs the reader stand-in; its bytes go through the shadow Bluetooth socket. */
    BluetoothDevice pairReader() throws Exception {
        // Resets shadow device state left by an earlier pairing.
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = adapter.getRemoteDevice(MAC);
        List<BluetoothDevice> bonded = new ArrayList<BluetoothDevice>();
        bonded.add(d);
        // The bonded set holds only this device.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>(bonded));
        // This UUID is the standard Serial Port Profile id.
        BluetoothSocket socket = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket s = shadowOf(socket);
        // The device reads what the app writes to the socket and feeds its replies into the
        // socket's input.
        device.serve(s.getOutputStreamSink(), s.getInputStreamFeeder());
        return d;
    }

    void startServer() throws Exception {
        // Account and password come from the app's resources, the same values the screens read.
        server = new DecodeServer(PORT, app.getString(R.string.reader_account), app.getString(R.string.reader_password), KEY);
    }

    TextView view(ShimingActivity a, int id) {
        // Fields live in the activity's fragment, so lookups go through its view.
        return (TextView) a.fragment.getView().findViewById(id);
    }

    @Test
    public void shimingShowsTheCardOfTheBluetoothReader() throws Exception {
        startServer();
        pairReader();
        final ShimingActivity a = Robolectric.buildActivity(ShimingActivity.class).setup().get();
        // Waits both for the success tip and for the read to end, so any late progress is covered
        // by the check below.
        TestSupport.waitFor(() -> "身份证信息读取成功".equals(view(a, R.id.tip).getText().toString()) && !a.reading);
        // Idling runs any progress message still queued; the tip must still show success
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the late 100 % progress keeps the result", "身份证信息读取成功", view(a, R.id.tip).getText().toString());
        assertEquals("张三", ((EditText) view(a, R.id.name)).getText().toString());
        assertEquals("110101199001011234", ((EditText) view(a, R.id.cardNo)).getText().toString());
        ImageView front = (ImageView) a.fragment.getView().findViewById(R.id.pic1);
        // The front image comes back 1500 pixels wide.
        assertEquals(1500, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
    }

    /** The tip shows the reader's error text: no reader paired, decoding server down. */
    @Test
    public void shimingShowsTheReadersErrors() throws Exception {
        ShadowBluetoothDevice.reset();
        // An empty bonded set leaves no reader to find.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new java.util.HashSet<BluetoothDevice>());
        ActivityController<ShimingActivity> c = Robolectric.buildActivity(ShimingActivity.class).setup();
        final ShimingActivity a = c.get();
        TestSupport.waitFor(() -> "没有找到阅读器".equals(view(a, R.id.tip).getText().toString()));

        // With a reader paired but no server started, the read fails at the server connection.
        pairReader();
        final ShimingActivity b = Robolectric.buildActivity(ShimingActivity.class).setup().get();
        TestSupport.waitFor(() -> "无法连接服务器".equals(view(b, R.id.tip).getText().toString()));
    }

    /** A server that never answers ends the read at the timeout with the transfer-timeout code. */
    @Test
    public void readTimesOutWhenTheServerStalls() throws Exception {
        startServer();
        // The server accepts connections but never answers.
        server.stall = true;
        pairReader();
        final List<Message> got = new ArrayList<Message>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message because the looper recycles it once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        SRBluetoothCardReader r = new SRBluetoothCardReader(h, app, "127.0.0.1", PORT, "guanhubao", "reader123", KEY);
        r.setTheServer("127.0.0.1", PORT);
        assertTrue(r.registerBlueCard(MAC));
        // 600 ms timeout; the stalled server lets it run out, and the last message reports code -5
        // with the transfer-timeout text.
        r.readCard(600L);
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier messages may report progress; only the last one holds the outcome.
        Message last = got.get(got.size() - 1);
        assertEquals(-5, last.what);
        assertEquals("与后台传输超时,请更换较好的网络环境再试", last.obj);
    }

    /** After two failures on the first server the read goes on to the second; a read without decryption is a one-off. */
    @Test
    public void readSwitchesToTheNextServer() throws Exception {
        // a network check of an earlier test must not reorder the servers during this read
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits while a BACKGROUND-NET thread is alive and not parked in Object.wait, that is,
            // while it is still working.
            while (t.getName().startsWith("BACKGROUND-NET") && t.isAlive() && !Arrays.toString(t.getStackTrace()).contains("Object.wait")) {
                Thread.sleep(50);
            }
        }
        startServer();
        // Port 0 picks a free port; this socket accepts connections but never gives a proper
        // answer.
        final java.net.ServerSocket broken = new java.net.ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
        final int[] sessions = {0};
        // The accept loop runs until broken.close() in the finally block makes accept throw.
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        java.net.Socket s = broken.accept();
                        // A session counts only if the reader sent at least one byte; the
                        // connection is then closed at once.
                        if (s.getInputStream().read() >= 0) sessions[0]++;
                        s.close();
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        }.start();
        try {
            pairReader();
            final List<Integer> what = new ArrayList<Integer>();
            SRBluetoothCardReader r = new SRBluetoothCardReader(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    what.add(msg.what);
                }
            }, app, "guanhubao", "reader123", KEY);
            // The broken server comes first and the working DecodeServer second.
            r.setTheServer("127.0.0.1", broken.getLocalPort(), "127.0.0.1", PORT);
            assertTrue(r.registerBlueCard(MAC));
            r.readCard(20000L);
            shadowOf(Looper.getMainLooper()).idle();
            // Code 0 among the messages shows the read succeeded on the second server.
            assertTrue(what.contains(0));
            // Exactly two sessions reached the broken server before the switch.
            assertEquals("two tries on the broken server", 2, sessions[0]);

            // A read without decryption must not leave decryption off for later reads.
            r.readCardSyncWithoutDecrypt();
            assertTrue("a later read decrypts photos again", ReaderManagerService.getManager().getManagerInfo().isDecryptPhoto());
        } finally {
            broken.close();
            // the manager's settings outlive this test; later reads must not meet the broken server
            ReaderManagerService.getManager().getManagerInfo().preferServers().clear();
        }
    }

    /** Writing IMSI and SMS centre to the SIM through the reader, then reading them back. */
    @Test
    public void simCardIsWrittenAndReadThroughTheReader() throws Exception {
        pairReader();
        SRBluetoothCardReader r = new SRBluetoothCardReader(new Handler(Looper.getMainLooper()), app, "guanhubao", "reader123", KEY);
        assertTrue(r.registerBlueCard(MAC));
        // SIM files the write needs, with their sizes, plus preset content for 2FE2, which
        // readSimICCID returns below.
        device.sim.files.put("6F07", new byte[9]);
        device.sim.files.put("6F42", new byte[40]);
        device.sim.files.put("2FE2", new byte[]{(byte) 0x98, 0x68, 0x00, 0x10, 0x32, 0x54, 0x76, (byte) 0x98, 0x10, 0x32});
        // The SMS centre is given with a leading +; it is read back without it, after the IMSI and
        // an &.
        assertTrue(r.writeSimCard("460001234567891", "+8613800100500"));
        // Each further SIM call gets a freshly paired socket.
        pairReader();
        assertEquals("460001234567891&8613800100500", r.readSimIMSIAndMSGNumber());
        pairReader();
        byte[] iccid = new byte[20];
        // 0 means success; the 20-byte buffer is filled with the ICCID as ASCII digits.
        assertEquals(0, r.readSimICCID(iccid));
        assertEquals("89860001234567890123", new String(iccid));
    }

    /** The WLT photo decodes to an image (also as bytes); the card's front and back are drawn on the templates. */
    @Test
    public void photoAndCardImages() throws Exception {
        // The 1024-byte photo becomes a 32-pixel image, both as a Bitmap and as encoded bytes.
        assertEquals(32, IDImageUtil.dealIDImage(photo()).getWidth());
        byte[] png = IDImageUtil.dealIDImageToByteArray(photo());
        assertEquals(32, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        IdentityCardZ card = new IdentityCardZ();
        card.name = "张三";
        card.sex = "男";
        card.ethnicity = "汉";
        card.birth = "19900101";
        card.address = "北京市东城区景山前街4号故宫博物院";
        card.cardNo = "110101199001011234";
        card.authority = "北京市公安局东城分局";
        card.period = "20200101-20400101";
        card.avatar = photo();
        // Builds front (cardon) and back (cardoff) images; header code 0 means the call succeeded.
        FileMessage made = (FileMessage) IDImageUtil.makeIDImage(activity, card);
        assertEquals(0, made.getHeader().getCode());
        for (String side : new String[]{"cardon", "cardoff"}) {
            File f = made.getBody().get(side);
            assertEquals(1500, ShimingActivity.decode(f).getWidth());
            // Each file must lie under the activity's cache directory.
            assertTrue("card images stay in app-private storage", f.getPath().startsWith(activity.getCacheDir().getPath()));
        }
        File on = made.getBody().get("cardon");
        // Replacing the front image's file with a directory of the same name makes the next write
        // fail, giving -1.
        assertTrue(on.delete() && on.mkdir());
        assertEquals("an image that cannot be written fails the call", -1, ((FileMessage) IDImageUtil.makeIDImage(activity, card)).getHeader().getCode());
        // Removes that directory so it does not affect the calls that follow.
        assertTrue(on.delete());
        // A period ending in 长期 instead of a date still builds.
        card.period = "20200101-长期";
        assertEquals(0, ((FileMessage) IDImageUtil.makeIDImage(activity, card)).getHeader().getCode());
        // A 3-byte avatar makes the call fail with -1.
        card.avatar = new byte[]{1, 2, 3};
        assertEquals(-1, ((FileMessage) IDImageUtil.makeIDImage(activity, card)).getHeader().getCode());
    }

    /** MD5withRSA over the GBK text, "0101" + Base64; a bad key gives 签名失败. */
    @Test
    public void signing() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        // The private key is passed as Base64 of its PKCS#8 encoding, which getEncoded returns for
        // RSA private keys.
        String key = java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        String signed = new RsaSigner().sign(key, "张三110101199001011234");
        assertTrue(signed.startsWith("0101"));
        Signature v = Signature.getInstance("MD5withRSA");
        v.initVerify(pair.getPublic());
        v.update("张三110101199001011234".getBytes("GBK"));
        // The first four characters are the 0101 prefix; the rest is the Base64 signature, checked
        // with the public key over the GBK bytes.
        assertTrue(v.verify(java.util.Base64.getDecoder().decode(signed.substring(4))));
        // Text that is not a usable key makes sign return 签名失败 instead of throwing.
        assertEquals("签名失败", new RsaSigner().sign("YOUR_RSA_PRIVATE_KEY", "x"));
    }

    /** NFC-B tags pass their frames to the card stand-in. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class NfcLink {
        /**
         * Static, so every tag talks to the one device the test sets before a tag is used.
         */
        static IdCardDevice card;
        /**
         * Per-tag connection flag, reported by isConnected.
         */
        boolean connected;

        @Implementation
        protected void connect() {
            connected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) throws java.io.IOException {
            // Every frame goes to the device, and its answer is returned as the tag's reply.
            return card.nfc(data);
        }
    }

    /** On the WangPOS terminal the screen reads the card from the NFC tag through the terminal SDK. */
    @Test
    @Config(shadows = NfcLink.class)
    public void shimingReadsTheCardOnTheTerminal() throws Exception {
        startServer();
        NfcLink.card = device;
        // The product name is set to WPOS-3 for the terminal path this test covers.
        ShadowSystemProperties.override("ro.product.name", "WPOS-3");
        // NFC hardware, the NFC feature and an enabled adapter are all in place before the screen
        // is built.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ActivityController<ShimingActivity> c = Robolectric.buildActivity(ShimingActivity.class).setup();
        final ShimingActivity a = c.get();
        // an IC card (IsoDep) held to the terminal on this screen is ignored
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                Tag.createMockTag(device.uid, new int[]{3}, new Bundle[]{new Bundle()}, 1L)));
        // NfcB reads its application data and protocol info from these extras, so the mock tag
        // supplies them; tech 2 marks the tag as NFC-B.
        Bundle extras = new Bundle();
        extras.putByteArray("appdata", new byte[4]);
        extras.putByteArray("protinfo", new byte[3]);
        Tag tag = Tag.createMockTag(device.uid, new int[]{2}, new Bundle[]{extras}, 1L);
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // On success the screen shows the name and number from the device's text block.
        TestSupport.waitFor(() -> "身份证信息读取成功".equals(view(a, R.id.tip).getText().toString()));
        assertEquals("张三", ((EditText) view(a, R.id.name)).getText().toString());
        assertEquals("110101199001011234", ((EditText) view(a, R.id.cardNo)).getText().toString());
    }

    /** A SIM write on the terminal whose IMSI step fails still powers the card off and ends the foreground dispatch. */
    @Test
    public void terminalSimWriteFailureReleasesTheCard() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(a);
        shadowOf(nfc).setEnabled(true);
        WangPOSCardReader w = new WangPOSCardReader(new Handler(Looper.getMainLooper()), a, "guanhubao", "reader123", KEY);
        // An empty listener is enough, since this test only needs the reader to start checking for
        // cards.
        w.setRegisterICCardLister(() -> { });
        assertTrue(w.startCheckCard());
        // Tech 3 marks the tag as IsoDep.
        w.registerSimCard(new Intent().putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(device.uid, new int[]{3}, new Bundle[]{new Bundle()}, 1L)));
        assertEquals(false, w.writeSimCard("460001234567891", "+8613800100500"));
        // Foreground dispatch was disabled for this activity after the failure.
        assertEquals(a, shadowOf(nfc).getDisabledActivity());
    }

    /** USB requests carry 64-byte reports to and from the reader stand-in (the stock shadow only reads). */
    @Implements(UsbRequest.class)
    public static class UsbRequestLink {
        /**
         * Device behind every USB request; the test sets it.
         */
        static IdCardDevice reader;
        /**
         * Last request queued; requestWait returns it as completed.
         */
        static UsbRequest done;
        @RealObject UsbRequest real;
        UsbEndpoint endpoint;
        /**
         * Number of times this request was queued; with lose set, requestWait returns null once
         * this exceeds 1.
         */
        int queued;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.endpoint = endpoint;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            queued++;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // OUT requests send the bytes up to the buffer's position, so the caller must not
                // have flipped the buffer.
                reader.usbWrite(Arrays.copyOf(buffer.array(), buffer.position()));
            } else {
                // IN requests are filled with the device's next report, starting from a cleared
                // buffer.
                buffer.clear();
                buffer.put(reader.usbRead());
            }
            done = real;
            return true;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class UsbConnectionLink {
        /** refuse: the interface cannot be claimed; lose: the reports after a reply's first never arrive. */
        static boolean refuse, lose, closed;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return !refuse;
        }

        @Implementation
        protected UsbRequest requestWait() {
            UsbRequestLink r = org.robolectric.shadow.api.Shadow.extract(UsbRequestLink.done);
            // With lose set, a request queued more than once yields null, as if its report never
            // came.
            return lose && r.queued > 1 ? null : UsbRequestLink.done;
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }

    /** CardReaderSession reads the card over USB (reader 2015:0008) through its own calls. */
    @Test
    @Config(shadows = {UsbRequestLink.class, UsbConnectionLink.class})
    public void usbSessionReadsTheCard() throws Exception {
        startServer();
        UsbRequestLink.reader = device;
        // Interface class 3 is HID; 0x81 is an IN endpoint and 0x02 an OUT endpoint, each with
        // 64-byte packets.
        UsbInterface intf = new UsbInterface(0, 0, "hid", 3, 0, 0);
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration conf = new UsbConfiguration(1, "c", 0, 0);
        conf.setInterfaces(new Parcelable[]{intf});
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2015, 0x0008, 0, 0, 0, "SR", "ID reader", "1",
                new UsbConfiguration[]{conf}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "1"; }
                });
        // Passing true grants the app permission for the device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);

        final IdentityCardZ[] card = new IdentityCardZ[1];
        CardEventListener listener = new CardEventListener() {
            public void idImage(byte[] image) { }
            public void idInfo(IdentityCardZ info) { card[0] = info; }
            public void idInfoText(byte[] text) { }
            public void onNetDelayChange(long delay) { }
        };
        // Session settings: account, password, authorisation, key, and the local DecodeServer as
        // preferred server.
        ManagerInfo info = new ManagerInfo().accessAccount("guanhubao").accessPassword("reader123").authorise(true).key(KEY);
        info.preferServer(new ReaderServerInfo().host("127.0.0.1").port(PORT));
        StateListener states = new StateListener() {
            public void stateChanged(int state) { }
        };
        RetryPolicy retry = new RetryPolicy() {
            // Allows another try while the attempt number is below 3.
            public boolean tryAgain(int attempt) { return attempt < 3; }
        };
        CardReaderSession session = new CardReaderSession(app, listener, states, retry, info);
        UsbConnectionLink.refuse = true;
        // refuse makes claimInterface fail, so openUsb returns -1.
        assertEquals("a reader whose interface cannot be claimed does not open", -1, session.openUsb());
        UsbConnectionLink.refuse = false;
        UsbConnectionLink.lose = false;
        assertEquals(0, session.openUsb());
        assertEquals(0, session.runWithTimeout(10000));
        assertEquals("张三", card[0].name);
        assertEquals("110101199001011234", card[0].cardNo);
        assertEquals("男", card[0].sex);
        assertEquals(1024, card[0].avatar.length);
        // another card gets another DN
        String dn = card[0].dn;
        device.text = textBlock("李四", "110101199202022345", "20400101");
        assertEquals(0, session.runWithTimeout(10000));
        assertEquals("李四", card[0].name);
        // The DN is 16 characters long and changes with the card.
        assertEquals(16, card[0].dn.length());
        assertNotEquals(dn, card[0].dn);

        session.powerOnSim();
        byte[] select = {(byte) 0xA0, (byte) 0xA4, 0, 0, 2, 0x3F, 0};
        assertEquals((byte) 0x9F, session.transmitCard(select)[0]);
        device.sim.files.put("6F42", new byte[56]);
        session.transmitCard(new byte[]{(byte) 0xA0, (byte) 0xA4, 0, 0, 2, 0x6F, 0x42});
        // 56 data bytes plus two status bytes make 58.
        assertEquals("a 65-byte frame spans two reports", 58, session.transmitCard(new byte[]{(byte) 0xA0, (byte) 0xB0, 0, 0, 56}).length);
        session.powerOffSim();
        try {
            // Once the SIM is powered off, a command must throw IOException; reaching the next
            // line fails the test.
            session.transmitCard(select);
            throw new AssertionError("the SIM is powered off");
        } catch (java.io.IOException expected) {
        }

        // a session without an event listener returns as soon as the read is done
        CardReaderSession quiet = new CardReaderSession(app, null, states, retry, info);
        assertEquals(0, quiet.openUsb());
        long start = System.currentTimeMillis();
        assertEquals(0, quiet.runWithTimeout(30000));
        // Finishing in under 15 of the 30 seconds shows the session did not wait out its timeout.
        assertTrue("no wait for the full timeout", System.currentTimeMillis() - start < 15000);

        UsbConnectionLink.lose = true;
        // -5 is the timeout code, as seen in readTimesOutWhenTheServerStalls.
        assertNotEquals("a reply cut off after its first report ends the read, not the timeout", -5, session.runWithTimeout(10000));
        // Cleared just before release so the check sees only release's own close.
        UsbConnectionLink.closed = false;
        session.release();
        assertTrue("release closes the USB connection", UsbConnectionLink.closed);
    }
}
