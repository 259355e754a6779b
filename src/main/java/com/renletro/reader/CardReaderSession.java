/*
 * Drives one ID-card read from an Android device through a USB card reader, passing the reader's
 * traffic to a remote decoding server and turning the decrypted result into an IdentityCardZ for
 * the listener. runWithTimeout starts a worker that calls connectToServers. connectToServers
 * prepares the runtime, loads key and device identifiers into ReaderCommands, then calls
 * connectOnce against the server list until a result ends the loop or the retry policy stops it.
 * connectOnce hands the reader and server connection to a transfer thread and blocks on the shared
 * lock until it is woken. Serial, card and SIM commands pass checkConnected only after openUsb has
 * put the USB reader in state 3.
 */
package com.renletro.reader;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.renletro.apdu.ApduMessage;
import com.renletro.util.AsciiUtil;
import com.renletro.util.HexCodec;
import com.renletro.util.IdCardDecoder;
import com.renletro.command.ReaderCommands;
import com.renletro.util.AesCipher;
import com.renletro.nfc.StringDecoder;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardReaderSession
{

	private UsbCardReader		usbReader	= null;

	/**
	 * Monitor that the calling thread waits on in connectOnce while the transfer thread works; the
	 * caller is released only by a notify on this same object.
	 */
	Object						lock		= new Object();

	CardEventListener			callback;

	ManagerInfo					managerInfo;

	ReaderManagerService		managerService;

	/**
	 * Guards the managerService handoff: connectToServers waits on it while managerService is
	 * null, and connectOnce notifies it after setting the service.
	 */
	private Object				serverLock	= new Object();

	private RetryPolicy			retryPolicy;

	public String				dianxinData	= "";

	private Context				context;

	/**
	 * 阅读器状态监听器
	 */
	StateListener				stateListener;

	/**
	 * AES key decoded from the hex string in the configuration and used to decrypt card payloads
	 * in handleCardMessage.
	 */
	private byte[]				key;

	/**
	 * Network delay reported by the last transfer thread; runWithTimeout resets it to -1, so a run
	 * that never reaches connectOnce reports -1.
	 */
	long						lastDelay;

	/**
	 * Builds the USB reader without opening it, and registers the configuration with the manager
	 * service before decoding the key, so stateListener sees states 0 then 4 during construction.
	 */
	public CardReaderSession(Context ctx, CardEventListener cb, StateListener s, RetryPolicy retryPolicy,
			ManagerInfo config)
	{
		this.callback = cb;
		this.stateListener = s;
		this.retryPolicy = retryPolicy;
		this.managerInfo = config;
		this.context = ctx;
		usbReader = new UsbCardReader(ctx);
		initManager();

		key = HexCodec.decode(config.key());
	}

	/**
	 * Runs one transfer attempt and returns the thread's result code, or -1 when there is no USB
	 * reader; the delay of that attempt is kept in lastDelay.
	 */
	private int connectOnce(final ServerConnection conn)
	{
		if (usbReader == null) { return -1; }

		int result = 0;

		final OtgTransThread r = new OtgTransThread(this, usbReader, conn);
		String sn = null;
		try
		{
			if (sn == null || sn.length() == 0)
			{
				sn = "FFFFFFFFFF";
			}

			if (managerInfo != null)
			{
				// Registers the configuration with the device serial set, and uses that serial as
				// the log tag.
				managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo.deviceSn(sn));
				ReaderLog.setTag(managerInfo.deviceSn());
			}

			// Wakes any caller of connectToServers that is blocked waiting for managerService.
			synchronized (serverLock)
			{
				serverLock.notifyAll();
			}
		}
		catch (final Exception e1)
		{
			Log.d("OTGReaderDrvier", "", e1);
			ReaderLog.writeLog(e1.getMessage());
		}

		try
		{
			// started while holding the lock, so its notify cannot come before this wait
			synchronized (lock)
			{
				r.start();
				lock.wait();
			}
		}
		catch (final InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Whether the wait ended normally or by interruption, the transfer thread is
			// interrupted and the reader is sent its power-on frame before the result is read.
			r.interrupt();
			usbReader.powerOn();
		}

		lastDelay = r.getDelay();
		result = r.getResult();

		return result;
	}

	/**
	 * Decodes a card response into an IdentityCardZ and pushes it to the callback; after
	 * decryption, data must hold at least 259 bytes or the 256-byte copy from offset 3 throws.
	 */
	void handleCardMessage(final ApduMessage msg)
	{
		// The payload is decrypted with the session key when the command byte is 0xf4 or when the
		// configuration asks for authorisation; otherwise it is used as received.
		final byte[] data =
				msg.getCommand() == (byte) 0xf4 ? new AesCipher().decrypt(msg.getData(), key) : this.managerInfo.authorise() ? new AesCipher()
						.decrypt(msg.getData(), key) : msg.getData();
		final IdentityCardZ idCard = new IdentityCardZ();

		final byte[] idcardBytes = new byte[256];
		System.arraycopy(data, 3, idcardBytes, 0, 256);

		// For this account the whole decrypted payload is UTF-8 JSON with the fields by name, and
		// the photo arrives Base64-encoded.
		if (this.managerInfo.accessAccount().equals("china_mobile"))
		{
			try
			{
				final String jsonStr = new String(data, "UTF-8");
				final JSONObject json = new JSONObject(jsonStr);

				idCard.originalString = StringDecoder.bytesToString(data);
				idCard.originalBytes = idcardBytes;
				idCard.name = json.getString("name");
				idCard.address = json.getString("address");
				idCard.authority = json.getString("authority");
				idCard.birth = json.getString("birth");
				idCard.birthPrim = idCard.formatBirth(json.getString("birth"));
				idCard.cardNo = json.getString("cardNo");
				idCard.ethnicity = json.getString("ethnicity");
				idCard.period = json.getString("period");
				// period must be two 8-character parts split by one separator character; the start
				// is taken from indices 0 to 7 and the end from 9 to 16, and a shorter string
				// throws StringIndexOutOfBoundsException.
				idCard.periodStart = idCard.period.substring(0, 8);
				idCard.periodEnd = idCard.period.substring(9, 17);
				idCard.periodPrim = idCard.formatPeriod(idCard.periodStart, idCard.periodEnd);
				idCard.sex = json.getString("sex");
				// The raw period and birth are then replaced by their formatted forms.
				idCard.period = idCard.periodPrim;
				idCard.birth = idCard.birthPrim;
				// Any sex code other than "1" is mapped to the female label.
				if (idCard.sex.equals("1"))
				{
					idCard.sex = "男";
				}
				else
				{
					idCard.sex = "女";
				}
				idCard.avatar = Base64.decode(json.getString("picture"), Base64.DEFAULT);
				idCard.dn = json.getString("dn");

				idCard.UUID = json.getString("UUID");

				idCard.nfcSignature = json.getString("nfcSignature");

				idCard.timeTag = json.getString("timeTag");
			}
			catch (final JSONException e1)
			{
				// Malformed JSON is rethrown unchecked, so no callback fires for this message.
				throw new IllegalArgumentException("card data is not valid JSON: " + e1.getMessage());
			}
			catch (final UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Other accounts carry the binary card text block, decoded field by field from the 256
			// bytes copied above.
			final Map<String, String> idInfo = IdCardDecoder.decode(idcardBytes, null);

			idCard.originalString = StringDecoder.bytesToString(data);
			idCard.originalBytes = idcardBytes;
			idCard.name = idInfo.get("ID_NAME");
			idCard.address = idInfo.get("ID_ADDRESS");
			idCard.authority = idInfo.get("ID_ASSIGN_ORG");
			idCard.birth = idInfo.get("ID_BIRTHDAY");
			idCard.birthPrim = idCard.formatBirth(idInfo.get("ID_BIRTHDAY"));
			idCard.cardNo = idInfo.get("ID_NUMBER");
			idCard.ethnicity = idInfo.get("ID_NATION_NAME");
			idCard.period = idInfo.get("ID_VALID_FROM") + "-" + idInfo.get("ID_VALID_TO");
			idCard.periodPrim = idCard.formatPeriod(idInfo.get("ID_VALID_FROM"), idInfo.get("ID_VALID_TO"));
			idCard.sex = idInfo.get("ID_GENDER_NAME");
			idCard.periodStart = idInfo.get("ID_VALID_FROM");
			idCard.periodEnd = idInfo.get("ID_VALID_TO");

			// The photo length is little-endian in bytes 260 and 261, so 0x00 followed by 0x04
			// gives 1024; it counts as 0 when the payload is shorter than 262 bytes.
			final int idImgLen = data.length >= 262 ? (data[260] & 0xFF) + ((data[261] & 0xFF) << 8) : 0;

			Log.d("OTGReaderDrvier", "len: " + idImgLen);

			// The photo length is clamped to the bytes actually present after offset 262, so a
			// truncated payload yields a shorter image.
			final byte[] image = new byte[Math.max(0, Math.min(idImgLen, data.length - 262))];
			System.arraycopy(data, 262, image, 0, image.length);
			idCard.avatar = image;

			// A 16-byte ASCII dn follows the photo after a 3-byte gap; with a 1024-byte photo it
			// starts at offset 1289 and needs at least 1305 bytes, otherwise dn stays unset.
			if (data.length >= idImgLen + 262 + 3 + 16)
			{
				final byte[] temp = new byte[16];
				System.arraycopy(data, idImgLen + 262 + 3, temp, 0, temp.length);
				idCard.dn = AsciiUtil.decode(temp, 0, 0, 16);
				System.out.println(idCard.dn);
			}
		}

		if (callback != null)
		{
			// The listener receives the raw text block, then the photo, then the full card object,
			// in that order.
			callback.idInfoText(idCard.originalBytes);
			callback.idImage(idCard.avatar);
			ReaderLog.writeLog("idImageLen:" + idCard.avatar.length);
			callback.idInfo(idCard);
		}
	}

	/**
	 * Returns the current local time as 17 digits, from year through milliseconds; it is used in
	 * the session seed.
	 */
	public static String timestamp()
	{
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
	}

	/**
	 * Registers the configuration with the shared manager service and reports state 0 then state 4
	 * to the listener.
	 */
	private void initManager()
	{
		managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
		if (stateListener != null)
		{
			stateListener.stateChanged(0);
			stateListener.stateChanged(4);
		}
	}

	/**
	 * Throws IOException unless the USB reader exists and is in state 3, which openUsb sets after
	 * a successful open; the current state is logged first.
	 */
	private void checkConnected() throws IOException
	{
		if (usbReader == null || usbReader.getState() != 3)
		{
			if (usbReader != null)
			{
				ReaderLog.writeLog("reader state: " + usbReader.getState());
			}
			else
			{
				ReaderLog.writeLog("reader null");
			}
			throw new IOException("阅读器未连接");

		}
	}

	/**
	 * Returns the result of the last transfer attempt, or -10 when no manager service or usable
	 * server list exists or the wait is interrupted; the server connection is always closed on the
	 * way out.
	 */
	final int connectToServers()
	{
		// 0. 开始连接前的准备
		ReaderRuntime.getInstance().prepare();
		// 1. 初始化密钥
		initSecurity();

		final ServerConnection conn = new ServerConnection(stateListener);
		try
		{

			synchronized (serverLock)
			{
				if (managerService == null)
				{
					serverLock.wait();
				}

			}
			if (managerService == null) { return -10; }

			// 2. 获取服务器级别信息
			if (managerService == null)
			{
				return -10;
			}

			// Servers from the manager come first; if the head of that list has priority
			// Integer.MAX_VALUE, it is treated as having no preferred server and the configured
			// list is used instead.
			List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>(managerService.servers());
			// 当获取不到优先服务器 则使用配置服务器

			if (servers == null || servers.size() == 0 || servers.get(0).priority() == Integer.MAX_VALUE)
			{
				servers = new ArrayList<ReaderServerInfo>(managerService.getManagerInfo().preferServers());
			}

			int i = 0;
			int result = 0;
			if (servers == null || servers.size() == 0 || servers.get(0).priority() == Integer.MAX_VALUE) { return -10; }

			// nextServer is true only before the first attempt; num counts consecutive failures on
			// the current server and attempts counts all tries.
			boolean nextServer = true;
			int num = 0;
			int attempts = 0;
			while (true)
			{
				if (nextServer)
				{
					conn.setServer(servers.get(i++));
				}
				else
				{
					// After two failures on one server, the next entry is picked by modulo;
					// reaching an entry with priority Integer.MAX_VALUE restarts from the head.
					// With three servers, two failures on index 0 move to index 1 and i becomes 2.
					if (num >= 2)
					{
						ReaderLog.writeLog("服务器 [" + conn.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
						Log.d("OTGReaderDrvier", "服务器 [" + conn.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
						final ReaderServerInfo serverInfo = servers.get(i % servers.size());
						if (serverInfo.priority() == Integer.MAX_VALUE)
						{
							i = 0;
							conn.setServer(servers.get(i++));
						}
						else
						{
							conn.setServer(serverInfo);
							i++;
						}

						num = 0;
						nextServer = true;
					}
				}
				try
				{
					Thread.sleep(50);
				}
				catch (final InterruptedException e)
				{
				}
				ReaderLog.writeLog("使用服务器 [" + conn.getServer() + "]进行解析");

				// 进行n次读取尝试
				ReaderLog.writeLog("正在读取:" + (attempts + 1) + "次");
				result = connectOnce(conn);
				conn.disconnect();
				++attempts;
				++num;
				nextServer = false;

				// 某些情况不需要重连 直接返回
				if (result == -8 || result == -10
						|| result == -11
						|| result > 0)
				{
					return result;
				}

				if (result == 0)
				{
					return result;
				}

				// The policy is passed the number of the next attempt, so after the first failure
				// tryAgain(2) decides whether a second read happens.
				if (this.retryPolicy == null || !this.retryPolicy.tryAgain(attempts + 1)) { return result; }
			}

		}
		catch (final InterruptedException e)
		{
			Log.e("OTGReaderDrvier", "", e);
			ReaderLog.writeLog(e.getMessage());
		}
		finally
		{
			//关闭连接
			conn.disconnect();
		}

		return -10;
	}

	/**
	 * Loads the crypto modes, reader serial and device id into ReaderCommands, and seeds the
	 * session with "06", the serial and the timestamp; if the reader is not connected, readSerial
	 * throws and nothing after the mode settings is set.
	 */
	private void initSecurity()
	{
		try
		{
			ReaderCommands.setSecureMode((byte) 0x01);
			ReaderCommands.setAesMode((byte) 0x01);
			ReaderCommands.setRsaMode((byte) 0x00);
			ReaderCommands.setTripleDesMode((byte) 0x03);
			ReaderCommands.setDesMode((byte) 0x06);

			String sn = readSerial();
			String mac = readDeviceId();

			ReaderCommands.setSerialNumber(HexCodec.decode(sn));

			// odd-length identifiers are padded to an even length
			ReaderCommands.setDeviceId(HexCodec.decode((mac.length() % 2 != 0 ? mac + "0" : mac)));

			ReaderCommands.setSessionSeed(HexCodec.decode("06" + sn + timestamp()));

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the telephony device id and falls back to the Wi-Fi MAC address when it is null or
	 * empty; the result is upper-cased either way.
	 */
	private String readDeviceId()
	{
		String deviceId = ((TelephonyManager) this.context.getSystemService("phone")).getDeviceId();
		if (deviceId == null || deviceId.equals("")) { return ((WifiManager) this.context.getSystemService("wifi"))
				.getConnectionInfo().getMacAddress()
				.toUpperCase(); }
		return deviceId.toUpperCase();
	}

	/**
	 * Runs connectToServers on a new thread and waits at most timeout milliseconds. Returns -5 if
	 * the worker has not finished by then, -7 if this wait is interrupted, and otherwise the
	 * worker's result; the worker keeps running after a timeout.
	 */
	public int runWithTimeout(final long timeout) throws IOException
	{
		final int[] res = { -5, 0 };
		final Object waitLock = new Object();
		// The lock is held from before the thread starts until wait releases it, so the worker's
		// notify cannot be missed.
		synchronized (waitLock)
		{
			lastDelay = -1;
			new Thread() {
				@Override
				public void run()
				{
					res[0] = connectToServers();
					if (callback != null)
					{
						callback.onNetDelayChange(lastDelay);
					}
					try
					{
						synchronized (waitLock)
						{
							waitLock.notify();
						}
					}
					catch (final Exception e)
					{
					}
				}
			}.start();
			try
			{
				waitLock.wait(timeout);

			}
			catch (final InterruptedException e)
			{
				res[0] = -7;
				e.printStackTrace();
			}

		}

		return res[0];
	}

	/**
	 * Unregisters the manager's receiver and closes the USB connection; openUsb must be called
	 * again before further reader commands.
	 */
	public void release()
	{
		managerService.unRegisterReceiver();
		usbReader.release();
	}

	/**
	 * Sends card data as a type-18 message and returns the response data; a missing response or a
	 * nonzero status raises IOException.
	 */
	public byte[] transmitCard(final byte[] msg) throws IOException
	{
		this.checkConnected();
		final ApduMessage req = new ApduMessage().setType((byte) 18).setFlag((byte) 0).setData(msg);
		final ApduMessage receipt = usbReader.transceive(req);
		if (receipt == null || receipt.getStatus() != 0) { throw new IOException("TransmitCard失败"); }
		return receipt.getData();
	}

	/**
	 * Returns the reader serial as 32 hex characters: the first 10 response bytes are placed after
	 * six zero bytes in a 16-byte buffer. Returns null when the reader gives no answer.
	 */
	public String readSerial() throws IOException
	{
		checkConnected();
		final ApduMessage req = new ApduMessage().setType((byte) 40).setFlag((byte) 0)
				.setCommand((byte) 40);
		final ApduMessage receipt = usbReader.transceive(req);
		if (receipt == null) { return null; }
		final byte[] snBuffer = receipt.getData();
		final byte[] snTemp = new byte[16];
		System.arraycopy(snBuffer, 0, snTemp, 6, 10);
		return HexCodec.encode(snTemp, 0, 0, 16);
	}

	/**
	 * Opens the USB reader and records state 3 on success or 0 on failure, returning 0 or -1.
	 */
	public int openUsb()
	{
		if (usbReader.open())
		{
			usbReader.setState(3);
			return 0;
		}
		else
		{
			usbReader.setState(0);
			return -1;
		}
	}

	/**
	 * Powers the SIM with a type-17 command, throwing IOException on no response or a nonzero
	 * status.
	 */
	public byte[] powerOnSim() throws IOException
	{
		checkConnected();
		final ApduMessage req = new ApduMessage().setType((byte) 17).setFlag((byte) 0)
				.setCommand((byte) 17);
		final ApduMessage receipt = usbReader.transceive(req);
		if (receipt == null || receipt.getStatus() != 0) { throw new IOException("SIM卡上电失败"); }
		return receipt.getData();
	}

	/**
	 * Sends the type-19 power-off command; the response is not checked.
	 */
	public void powerOffSim() throws IOException
	{
		checkConnected();
		final ApduMessage req = new ApduMessage().setType((byte) 19).setFlag((byte) 0)
				.setCommand((byte) 19);
		usbReader.transceive(req);
	}

}
