/*
 * Connects to a paired Bluetooth device through ConnectThread and exchanges framed messages with
 * it over the socket streams. connectTo starts the thread and waits on connectLock for up to ten
 * seconds. The package-private callbacks connected and connectionFailed set the state and wake
 * that waiter. transceive works only while state is 3: it writes a request, then reads back a
 * frame beginning 0x55 0xAA, with readFully polling the stream until one shared deadline. release
 * discards buffered input, and close stops the thread and the socket.
 */
package com.renletro.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.renletro.apdu.ApduMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * 蓝牙 SPP 身份证阅读器：连接（ConnectThread）、收发阅读器帧
 */
public class BluetoothReader {
    final String tag = "BluetoothReader";
    final BluetoothAdapter adapter;
    ConnectThread connectThread;
    private final StateListener listener;
    private final Object connectLock = new Object();
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    /**
     * Uses StateListener codes, 0 for disconnected and 3 for connected; connectTo and transceive
     * test for 3.
     */
    private int state = 0;
    /**
     * Milliseconds allowed for a whole reply, counted from just before the first read.
     */
    private long replyTimeout = 5000;

    public BluetoothReader(StateListener listener) {
        this.listener = listener;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Connects to the first paired device; 0 when connected, -1 otherwise. */
    public int connect() {
        if (adapter == null) {
            return -1;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) {
            return -1;
        }
        // getBondedDevices returns a Set with no defined order, so the chosen device is whichever
        // the iterator yields first.
        return connectTo(bonded.iterator().next().getAddress());
    }

    public int connectTo(String mac) {
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return -1;
        }
        // The thread is started while connectLock is held, so a callback cannot notify until wait
        // releases the lock, and the wake-up is not lost. The result is read from state
        // afterwards, so a timeout with no callback yields -1 unless state was already 3.
        synchronized (connectLock) {
            connectThread = new ConnectThread(this, adapter.getRemoteDevice(mac));
            connectThread.start();
            try {
                connectLock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state == 3 ? 0 : -1;
    }

    void connected(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        // State is set before the notify, so the woken connectTo sees 3.
        setState(3);
        synchronized (connectLock) {
            connectLock.notifyAll();
        }
    }

    void connectionFailed() {
        ReaderLog.writeLog("连接阅读器失败");
        setState(0);
        synchronized (connectLock) {
            connectLock.notifyAll();
        }
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.stateChanged(state);
        }
    }

    public int getState() {
        return state;
    }

    /** Sends one frame and waits for the reader's reply frame; null on failure or timeout. */
    public ApduMessage transceive(ApduMessage msg) {
        if (state != 3) {
            return null;
        }
        try {
            out.write(msg.toBytes());
            out.flush();
            // One deadline covers every read of this reply, so the whole frame must arrive within
            // replyTimeout.
            long end = System.currentTimeMillis() + replyTimeout;
            byte[] head = new byte[4];
            readFully(head, 0, 2, end);
            // Slides a two-byte window forward one byte at a time until it holds 0x55 0xAA,
            // discarding any bytes before a frame start.
            while (head[0] != 0x55 || head[1] != (byte) 0xAA) {
                head[0] = head[1];
                readFully(head, 1, 1, end);
            }
            readFully(head, 2, 2, end);
            // The length is little-endian in bytes 2 and 3. Example: 0x10 0x00 gives 16, so the
            // frame is 21 bytes: the 4-byte header, 16 data bytes and 1 trailing byte.
            int len = (head[2] & 0xFF) | ((head[3] & 0xFF) << 8);
            byte[] frame = new byte[len + 5];
            System.arraycopy(head, 0, frame, 0, 4);
            readFully(frame, 4, len + 1, end);
            ApduMessage rx = new ApduMessage();
            rx.parse(frame);
            return rx;
        } catch (IOException e) {
            Log.e(tag, "transceive", e);
            ReaderLog.writeLog("阅读器通讯失败 " + e.getMessage());
            return null;
        }
    }

    private void readFully(byte[] buf, int off, int len, long end) throws IOException {
        while (len > 0) {
            // Polls available() with 5 ms sleeps instead of a blocking read, so the deadline can
            // be checked. A timeout, an interrupt or end of stream each throw IOException, which
            // transceive turns into null.
            if (in.available() <= 0) {
                if (System.currentTimeMillis() > end) {
                    throw new IOException("阅读器应答超时");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                continue;
            }
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new IOException("阅读器连接已断开");
            }
            off += n;
            len -= n;
        }
    }

    /** Drops what is left of an earlier exchange, so the next one starts clean. */
    public void release() {
        // Skips only the bytes already buffered; bytes that arrive later are still read by the
        // next exchange.
        try {
            if (in != null && in.available() > 0) {
                in.skip(in.available());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Each step has its own catch, so a failure in one does not skip the next. State is reset
        // to 0, notifying the listener, only if it is not already 0.
        try {
            if (connectThread != null) {
                connectThread.cancel();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        if (state != 0) {
            setState(0);
        }
    }
}
