/*
 * Talks to the card reader as a USB device with interrupt endpoints, exchanging frames in 64-byte
 * reports. open finds the device by a fixed vendor and product id and, once permission is held,
 * claims its first interface. transceive and transmit split outgoing frames into reports and
 * rebuild the reply from the length field in its first report. release drops the connection and
 * endpoints, after which open is needed again.
 */
package com.renletro.reader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import com.renletro.apdu.ApduMessage;
import com.renletro.bytes.ByteUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class UsbCardReader
{
	private UsbManager				usbManager;
	private PendingIntent			permissionIntent;
	private StateListener			listener;

	private UsbEndpoint				readEndpoint;
	private UsbEndpoint				writeEndpoint;
	private UsbDeviceConnection		connection;
	private int						state	= 0;

	private Context					context;

	public UsbCardReader(Context ctx)
	{
		this.context = ctx;
	}

	/**
	 * Takes endpoints 0 and 1 of interface 0, keeps only interrupt endpoints and assigns them by
	 * direction; fails if either direction is missing or the interface cannot be claimed.
	 * claimInterface with force set to true detaches any kernel driver.
	 */
	private boolean configure(final UsbDevice device)
	{
		boolean result = true;
		final UsbInterface usbIf = device.getInterface(0);
		final UsbEndpoint ep1 = usbIf.getEndpoint(0);
		final UsbEndpoint ep2 = usbIf.getEndpoint(1);
		if (ep1 == null || ep2 == null) { return false; }

		if (ep1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
		{
			if (ep1.getDirection() == UsbConstants.USB_DIR_IN)
			{
				readEndpoint = ep1;
			}
			if (ep1.getDirection() == UsbConstants.USB_DIR_OUT)
			{
				writeEndpoint = ep1;
			}
		}
		if (ep2.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
		{
			if (ep2.getDirection() == UsbConstants.USB_DIR_IN)
			{
				readEndpoint = ep2;
			}
			else if (ep2.getDirection() == UsbConstants.USB_DIR_OUT)
			{
				writeEndpoint = ep2;
			}
		}

		if (readEndpoint == null || writeEndpoint == null)
		{
			return false;
		}

		if (device != null)
		{
			final UsbDeviceConnection cn = usbManager.openDevice(device);
			if (cn != null && cn.claimInterface(usbIf, true))
			{
				Log.d("hidreader", "open SUCCESS");
				connection = cn;
			}
			else
			{
				Log.d("hidreader", "open FAIL");
				if (cn != null)
				{
					cn.close();
				}
				connection = null;
				result = false;
			}
		}
		return result;
	}

	/**
	 * Copies data into d at pos, stops at the end of d, and returns d.
	 */
	private byte[] copyInto(byte[] d, int pos, byte[] data)
	{
		final int count = Math.min(data.length, d.length - pos);
		for (int i = 0; i < count; i++)
		{
			d[pos + i] = data[i];
		}

		return d;
	}

	/**
	 * Queues one 64-byte report on the write endpoint and waits for a completed request; data must
	 * fit the 65-byte buffer, or put throws outside the try.
	 */
	private boolean sendPacket(final byte[] data)
	{
		boolean result = true;
		final ByteBuffer buffer = ByteBuffer.allocate(65);
		final UsbRequest req = new UsbRequest();
		req.initialize(connection, writeEndpoint);
		buffer.put(data);
		req.queue(buffer, 64);
		try
		{
			final UsbRequest isSend = connection.requestWait();
			req.equals(isSend);
		}
		catch (final Exception e)
		{
			Log.i("OTGCardReader", "sendCmd fail");
			result = false;
		}

		return result;
	}

	/**
	 * Reads one reply frame into a 3000-byte buffer. The frame size is the length at offset 2 plus
	 * 5: a length of 200 gives a 205-byte frame, so after the first report three more are read at
	 * offsets 64, 128 and 192. The whole 3000-byte buffer is returned; null means a later report
	 * completed a different request.
	 */
	private byte[] receivePacket()
	{
		final UsbRequest req = new UsbRequest();
		req.initialize(connection, readEndpoint);
		final ByteBuffer input = ByteBuffer.allocate(65);
		byte[] result = new byte[3000];
		req.queue(input, 64);
		// If the first wait returns another request, the zero-filled buffer is returned unchanged.
		if (connection.requestWait() == req)
		{
			int pos = 0;
			result = copyInto(result, pos, input.array());
			// frame length is stored at offset 2; the whole frame is that length plus 5 bytes
			final int dataLen = ByteUtil.readInt(false, 2, 2, input.array());
			if (dataLen + 5 > 64)
			{
				pos = 64;
				while (pos < dataLen + 5 && pos < result.length)
				{
					req.queue(input, 64);
					Log.d("OTGCardReader", "dataLen:" + dataLen);
					if (connection.requestWait() == req)
					{
						result = copyInto(result, pos, input.array());
						pos += 64;
					}
					else
					{
						return null;
					}
				}
			}
		}
		return result;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * Sends a message and returns the parsed reply, or null when nothing is received or parsing
	 * fails.
	 */
	public ApduMessage transceive(final ApduMessage msg)
	{
		ApduMessage receipt = null;
		int index = 0;
		try
		{
			// only commands handled by the reader are sent
			if (msg.getStatus() == 0
					&& (msg.getCommand() == -112 || msg.getCommand() == -92
							|| msg.getCommand() == -91 || msg.getCommand() == -111
							|| msg.getCommand() == 17 || msg.getCommand() == 18
							|| msg.getCommand() == 38 || msg.getCommand() == 40
							|| msg.getCommand() == 19))
			{
				// frames longer than one report are sent in 64-byte pieces
				if (msg.toBytes().length > 64)
				{
					// A 150-byte frame goes out as 64, 64 and 22 bytes; the last piece is sent at
					// its own length.
					while (index < msg.toBytes().length)
					{
						if ((msg.toBytes().length - index) < 64)
						{
							final byte[] sendData = new byte[msg.toBytes().length - index];
							System.arraycopy(msg.toBytes(), index, sendData, 0, sendData.length);
							sendPacket(sendData);
						}
						else
						{
							final byte[] sendData = new byte[64];
							System.arraycopy(msg.toBytes(), index, sendData, 0, sendData.length);
							sendPacket(sendData);
						}
						index += 64;
					}
				}
				else
				{
					sendPacket(msg.toBytes());
				}
				// Only messages with status 0 and one of the listed command bytes reach here; any
				// other message returns null without touching the device.
				final byte[] data = receivePacket();
				if (data != null)
				{
					final ApduMessage parsed = new ApduMessage();
					parsed.parse(data);
					receipt = parsed;
				}

			}
		}
		catch (IOException e)
		{
			Log.d("OTGCardReader", Log.getStackTraceString(e));
		}

		return receipt;
	}

	/**
	 * Logs the new state and forwards it to the listener when one is set.
	 */
	public void setState(final int state)
	{
		ReaderLog.writeLog("READER_STATE:" + state);

		this.state = state;
		if (listener != null)
		{
			listener.stateChanged(state);
		}
	}

	/**
	 * Sends one raw packet and returns the rebuilt reply, or null if none arrives.
	 */
	public byte[] transmit(final byte[] data)
	{
		byte[] result = null;

		try
		{
			sendPacket(data);
			final byte[] resp = receivePacket();
			if (resp != null)
			{
				result = resp;
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Closes the device connection and clears both endpoints.
	 */
	public void release()
	{
		if (connection != null)
		{
			connection.close();
		}
		connection = null;
		readEndpoint = null;
		writeEndpoint = null;
	}

	/**
	 * Returns true only when the matching device already has permission and configures. Without
	 * permission it requests it through a broadcast and returns false, so open must be called
	 * again once permission is granted; only the first matching device is tried.
	 */
	public boolean open()
	{
		boolean result = false;
		try
		{

			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

			for (final UsbDevice device : usbManager.getDeviceList().values())
			{
				if (device.getVendorId() == 0x2015 && device.getProductId() == 0x0008)
				{
					if (usbManager.hasPermission(device))
					{
						result = configure(device);
						return result;
					}
					else
					{
						permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
								UsbManager.ACTION_USB_DEVICE_ATTACHED), 0);
						usbManager.requestPermission(device, permissionIntent);
					}
					return result;
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the fixed power-on frame and returns the reader's reply, or null.
	 */
	public byte[] powerOn()
	{
		final byte[] p = { (byte) 0x55, (byte) 0xAA, (byte) 0x02, (byte) 0x00, (byte) 0x91, (byte) 0x00, (byte) 0x91 };
		return transmit(p);
	}
}
