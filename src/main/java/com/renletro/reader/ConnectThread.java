/*
 * Opens a Bluetooth RFCOMM connection to a reader on a daemon thread and reports the outcome to
 * the owning BluetoothReader. The constructor chooses how the socket is made, based on
 * DeviceDependency and the SDK level. run connects the socket, then calls connected with it on
 * success or connectionFailed on failure. cancel closes the socket from another thread.
 */
package com.renletro.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 建立蓝牙连接的线程。根据设备信息自动设定是否安全加密。
 * 
 */
class ConnectThread extends Thread {
    final BluetoothReader manager;
	private BluetoothDevice mmDevice;
	private BluetoothSocket mmSocket;

	/**
	 * With a fixed channel, createInsecureRfcommSocket is reached by reflection on channel 6, and
	 * any reflection error is printed and leaves the socket null. Otherwise a secure or an
	 * insecure service-record socket is made, as DeviceDependency decides.
	 */
	public ConnectThread(BluetoothReader manager,BluetoothDevice device) {
        this.manager=manager;
		setName("Reader-Connector");
		setDaemon(true);
		mmDevice = device;
		BluetoothSocket tmp = null;

		try {
            if(DeviceDependency.shouldUseFixChannel()){
                ReaderLog.writeLog("DeviceDependency:shouldUseFixChannel");
                Log.e(this.manager.tag,"DeviceDependency:shouldUseFixChannel");
                try {
                    Method m = device.getClass().getMethod(
                            "createInsecureRfcommSocket", new Class[]{
                                    int.class});
                    tmp = (BluetoothSocket)m.invoke(device, 6);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                Log.d(this.manager.tag,"DeviceDependency:shouldUseFixChannel");
                ReaderLog.writeLog("DeviceDependency:shouldUseFixChannel");
            }else{

                if(DeviceDependency.shouldUseSecure( )){
                    Log.d(this.manager.tag,"DeviceDependency:shouldUseSecure");
                    ReaderLog.writeLog("DeviceDependency:shouldUseSecure");
                    tmp = device.createRfcommSocketToServiceRecord(CardReader.sppUuid);
                }else{
                    Log.d(this.manager.tag,"DeviceDependency:else");
                    ReaderLog.writeLog("DeviceDependency:else");
                    tmp = device.createInsecureRfcommSocketToServiceRecord(CardReader.sppUuid);
                }

            }

            // A socket still null after the steps above falls back by SDK level: insecure from
            // GINGERBREAD_MR1 onward, secure before it. An IOException from any create call skips
            // this fallback and leaves mmSocket null.
            if(tmp==null) {
                int ver = Build.VERSION.SDK_INT;
                ReaderLog.writeLog("DeviceDependency:SDK-"+ver);
                if (ver >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    tmp = device
                            .createInsecureRfcommSocketToServiceRecord(CardReader.sppUuid);
                } else {
                    tmp = device.createRfcommSocketToServiceRecord(CardReader.sppUuid);
                }
            }
		} catch (IOException e) {
            Log.e(this.manager.tag, "create() failed", e);
            ReaderLog.writeLog(e.getMessage());
        }

		mmSocket = tmp;
	}

	/**
	 * Closing the socket from another thread makes a blocking connect() in run fail, and run then
	 * takes its failure path.
	 */
	public void cancel() {
		try {
			mmSocket.close();
		} catch (IOException e) {
			Log.e(this.manager.tag, "close() of connect socket failed", e);
            ReaderLog.writeLog("close() of connect socket failed "+e.getMessage());
		}
	}

	@Override
	public void run() {
		// With no socket, failure is reported at once. This return comes before the try, so
		// connectThread is not cleared on this path.
		if (this.mmSocket == null) {
			this.manager.connectionFailed();
			return;
		}

		Log.i(this.manager.tag, "BEGIN mConnectThread");
        ReaderLog.writeLog("BEGIN mConnectThread");
		// Discovery is stopped before connecting, because an active scan slows a Bluetooth
		// connection.
		this.manager.adapter.cancelDiscovery();

		try {
			this.mmSocket.connect();
            this.manager.connected(mmSocket);
        } catch (Exception connectException) {
			connectException.printStackTrace();
			this.manager.connectionFailed();
			try {
				this.mmSocket.close();
			} catch (IOException closeException) {
				Log.e(this.manager.tag, "unable to close() socket during connection failure",closeException);
                ReaderLog.writeLog("unable to close() socket during connection failure "+closeException.getMessage());
			}
		}finally{
			// Cleared after every attempt that reached connect, whether it succeeded or failed.
			this.manager.connectThread=null;
		}
	}

}
