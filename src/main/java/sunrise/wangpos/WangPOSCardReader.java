/*
 * Connects Android NFC tag dispatch to a card-reading library, and also wraps a POS SDK printer
 * and bank card reader. startCheckCard turns on foreground dispatch for the hosting activity.
 * registerSimCard then takes the tag from the delivered intent and keeps either an NfcB handle,
 * wrapped in a NormalNfcReadaer for identity-card reads, or an IsoDep handle for SIM APDUs, and
 * signals the matching listener. The library calls back through openId, authId, readInfo and
 * transmitCard, which pass raw bytes to those handles, and results reach the UI through Handler
 * messages. SIM operations connect the IsoDep with cardPowerOn, delegate to MobileCardHelper and
 * close it afterwards, reporting failures as numeric codes rather than exceptions.
 */
package sunrise.wangpos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.util.Log;

import com.renletro.pos.Alignment;
import com.renletro.pos.BankCardReader;
import com.renletro.pos.FontSize;
import com.renletro.pos.FontStyle;
import com.renletro.pos.FontType;
import com.renletro.pos.PosPrinter;
import com.renletro.pos.PrinterStatusListener;
import com.renletro.pos.SdkInitListener;
import com.renletro.nfc.CardTransport;
import com.renletro.nfc.MobileCardHelper;
import com.renletro.nfc.NfcIdCardReader;
import com.renletro.nfc.ReaderCallback;
import com.renletro.sdk.PosSdkManager;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.NormalNfcReadaer;
import com.renletro.nfc.Reader;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderLog;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WangPOS 终端上的 NFC 读卡、写卡实现类
 */
public class WangPOSCardReader implements ReaderCallback, CardTransport {
	/**
	 * Prefix for log lines written by the printer status listener and printInfo.
	 */
	String tag = getClass().getSimpleName();

	private Handler handler; // 向界面发送消息
	private Context context;

	public IRegisterICCardLister registerICCardLister;

	public IWposRegisterIDLister registerIDLister;

	private Reader reader;

	private IsoDep isoDep;

	private NfcB nfcB;

	private Object lock = new Object();

	protected IdentityCardZ identityCard;

	private NfcAdapter nfcAdapter;

	private NormalNfcReadaer normalNfcReader;

	ManagerInfo managerInfo;

	/**
	 * Raw map with boxed Integer keys: positive codes carry server-side authorisation errors and
	 * negative codes carry the 400xx reader errors; handlerError is its only reader.
	 */
	private HashMap errorMessages;

	private PosPrinter printer;// 打印机

	private BankCardReader bankCardReader;// 读卡器

	public WangPOSCardReader(Handler handler, Context context) {
		super();
		this.handler = handler;
		this.context = context;
		// Unlike the other two constructors this one sets authorise(false), gives no host or port
		// and never starts the reader manager service.
		this.managerInfo = new ManagerInfo().accessAccount("YOUR_ACCESS_ACCOUNT").accessPassword("YOUR_ACCESS_PASSWORD").authorise(false).key("YOUR_ACCESS_KEY");
		this.initReader();
	}

	public WangPOSCardReader(Handler handler, Context context, final String ip, final int port, final String account, final String password,
							 final String key) {
		super();
		this.handler = handler;
		this.context = context;
		// iniManager must run before getManager on the next line; the manager is started only
		// after initReader has set up the SDK and reader.
		ReaderManagerService.iniManager(this.context);
		ManagerInfo temp = ReaderManagerService.getManager().getManagerInfo();
		if (temp == null) {
			temp = new ManagerInfo();
		}
		this.managerInfo = temp.accessAccount(account).accessPassword(password).authorise(true).host(ip).port(port).key(key);
		this.initReader();
		ReaderManagerService.getManager().start();
	}

	public WangPOSCardReader(Handler handler, Context context, final String account, final String password, final String key) {
		super();
		this.handler = handler;
		this.context = context;
		// getManager is called here without iniManager, so the manager service must already have
		// been initialised, for example by the constructor that takes ip and port.
		ManagerInfo temp = ReaderManagerService.getManager().getManagerInfo();
		if (temp == null) {
			temp = new ManagerInfo();
		}
		this.managerInfo = temp.accessAccount(account).accessPassword(password).authorise(true).key(key);
		this.initReader();
	}

	/**
	 * Reflective handle to android.os.SystemProperties.get(String), looked up on the first call
	 * and reused afterwards.
	 */
	private static Method systemPropertiesGetter = null;

	private static String posModel = "WPOS-3";

	private static String productNameProperty = "ro.product.name";

	/**
	 * Returns the property value, or null when any reflection step fails; isPos then compares
	 * against null and yields false.
	 */
	private static final String getAndroidOsSystemProperties(String key) {
		String ret;
		try {
			if (systemPropertiesGetter == null) {
				Class SystemProperties = Class.forName("android.os.SystemProperties");
				Class[] typeArgs = new Class[1];
				typeArgs[0] = String.class;
				systemPropertiesGetter = SystemProperties.getMethod("get", typeArgs);
			}
			Object[] paramArgs = new Object[1];
			paramArgs[0] = key;
			ret = (String) systemPropertiesGetter.invoke(null, paramArgs);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Keys are boxed Integers in a raw HashMap; the annotation silences the lint hint to use
	 * SparseArray instead.
	 */
	@SuppressLint("UseSparseArrays")
	private void initErrorMap() {
		this.errorMessages = new HashMap();
		errorMessages.put(1, "设备序列号不在系统中");
		errorMessages.put(2, "帐号密码不正确");
		errorMessages.put(3, "设备型号不允许使用");
		errorMessages.put(4, "设备连接方式不允许使用");
		errorMessages.put(5, "业务系统规则校验不通过");
		errorMessages.put(6, "NFC手机未授权");
		errorMessages.put(7, "NFC手机应用未授权");
		errorMessages.put(8, "NFC手机授权过期");
		errorMessages.put(-1, "40001:没有找到阅读器");
		errorMessages.put(-2, "40002:阅读器忙");
		errorMessages.put(-3, "40003:网络错误");
		errorMessages.put(-4, "40004:没有身份证");
		errorMessages.put(-5, "40005:与后台传输超时,请更换较好的网络环境再试");
		errorMessages.put(-6, "40006:读取身份证出错,请不要移动身份证");
		errorMessages.put(-7, "40007:出现错误需要重试");
		errorMessages.put(-8, "40008:打开身份证错误");

		errorMessages.put(-9, "40009:无法连接服务器");
		errorMessages.put(-10, "40010:没有可用的服务器");
		errorMessages.put(-11, "40011:服务器连接失败");
		errorMessages.put(-12, "40012:服务器繁处理繁忙");


	}

	String posInfo;

	private void initPrint() {
		this.printer = PosSdkManager.getInstance().getPrinter();
		printer.setStatusListener(new PrinterStatusListener() {

			@Override
			public void onStatus(int status, String printStatus) {
				String msg = "";
				// Status codes outside 0 to 6 leave msg empty, so only the tag prefix is logged.
				switch (status) {
					case 0:
						msg = "打印机未知错误";
						break;
					case 1:
						msg = "打印机缺纸";
						break;
					case 2:
						msg = "打印机卡纸";
						break;
					case 3:
						msg = "打印机正常";
						break;
					case 4:
						msg = "打印机高温";
						break;
					case 5:
						msg = "连接打印机成功";
						break;
					case 6:
						msg = "连接打印机失败";
						break;
				}
				ReaderLog.writeLog(tag + " " + msg);
			}
		});
	}

	/**
	 * initPosSDK only starts an asynchronous init. If the native library fails to load, the
	 * UnsatisfiedLinkError is swallowed and bankCardReader and printer stay null, which
	 * getBankCardInfo reports as "-1".
	 */
	private void initReader() {

		this.initPosSDK();
		this.reader = new Reader();
		this.initErrorMap();
		try {
			bankCardReader = PosSdkManager.getInstance().getBankCardReader();
			initPrint();
		} catch (java.lang.UnsatisfiedLinkError libLoadErrorE) {
		}

	}

	/**
	 * Returns -2 when power-on fails, 0 when an exception is thrown, and otherwise the helper's
	 * result. It does not close the card, so writeSimCard can reuse the open session.
	 */
	private int writeIMSItoUnicom(String imsi) {
		int writeResult = 0;
		try {
			if (!cardPowerOn()) {
				writeResult = -2;
			} else {
				MobileCardHelper mch = new MobileCardHelper(this);
				writeResult = mch.writeImsi(imsi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writeResult;
	}

	@Override
	public byte[] authId(byte[] authData) {
		byte[] authDataRes = null;
		try {
			byte[] res = this.reader.authId(this.normalNfcReader, authData);
			if (res != null) {
				authDataRes = res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authDataRes;
	}

	@Override
	public void cardPowerOff() {
		try {
			this.isoDep.close();
			this.stopCheckCard();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 上电
	public boolean cardPowerOn() {
		boolean flag = true;
		try {
			flag = this.isoDep.isConnected();
			if (!flag) {
				this.isoDep.connect();
				flag = this.isoDep.isConnected();
				if (!flag) {
					return false;
				}
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	@Override
	public void closeReader() {

	}

	public String getAPIVersion() {
		return this.managerInfo.apiVersion();
	}

	public String getBankCardInfo() {
		String bankCardInfo = "";
		try {
			// Result codes: "-1" no bank card reader, "-2" empty or null read, "-3" exception;
			// otherwise the raw string from readCard.
			if (bankCardReader == null) {
				bankCardInfo = "-1";
			} else {
				bankCardInfo = this.bankCardReader.readCard();
				if (bankCardInfo == null || bankCardInfo.length() == 0) {
					bankCardInfo = "-2";
				}
			}

		} catch (Exception e) {
			bankCardInfo = "-3";
		}
		return bankCardInfo;
	}

	/**
	 * 获取设备ID
	 * @return deviceId
	 * */
	public String getDeviceId() {
		return ReaderUtil.deviceId(context);
	}

	@Override
	public int getFailCode() {
		return this.reader.getFailCode();
	}

	@Override
	public ManagerInfo getManagerInfo() {
		return this.managerInfo;
	}

	/**
	 * Reads the "en" field of the SDK's posInfo JSON and strips spaces, so "AB 12 34" becomes
	 * "AB1234". A missing posInfo, unparsable JSON or a missing key all give "".
	 */
	public String getPosEN() {
		String posen = "";
		if (this.posInfo == null) {
			return posen;
		}
		try {
			JSONObject jo = new JSONObject(this.posInfo);
			posen = jo.get("en").toString();
			posen = posen.replace(" ", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return posen;
	}

	/**
	 * 获取软件版本
	 * @return String
	 * */
	public String getSoftVersion() {
		return this.managerInfo.driverVersion();
	}

	@Override
	public Context getmContext() {
		return context;
	}

	@Override
	public void handlerError(int errorType) {
		// Sent as arg1 so receivers can tell error messages apart; for errorType -3 the message
		// has what -3, arg1 -11, arg2 -3 and the network-error text as obj.
		int type = -11;
		try {

			// Codes missing from errorMessages fall back to the -6 text.
			String errorMessage = (String) this.errorMessages.get(errorType);
			if (errorMessage == null) {
				errorMessage = (String) this.errorMessages.get(-6);
			}
			handler.obtainMessage(errorType, type, errorType, errorMessage).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Foreground dispatch is turned off on every error path, even when posting the message
			// fails.
			this.stopCheckCard();
		}
	}

	@Override
	public void handlerMessage(int what, Object message) {
		// The same code is used as what, arg1 and arg2.
		handler.obtainMessage(what, what, what, message).sendToTarget();
	}

	public void initPosSDK() {
		PosSdkManager.getInstance().init(context, new SdkInitListener() {
			@Override
			public void onInitSuccess() {
				// posInfo is set only after SDK init succeeds, so getPosEN before then returns an
				// empty string.
				posInfo = PosSdkManager.getInstance().getPosInfo();
			}

			@Override
			public void onDisconnected() {
			}

			@Override
			public void onInitFailure(String info) {
			}
		});
	}

	/**
	 * 是否是WangPos 设备
	 * @return flag
	 * */
	public boolean isPos() {
		// Compares the ro.product.name system property with posModel.
		return posModel.equals(getAndroidOsSystemProperties(productNameProperty));
	}

	@Override
	public byte[] openId() {
		byte[] reset = null;
		try {
			// Opens the identity card through the NfcB-based reader; null on exception or a null
			// reply.
			byte[] res = this.reader.openId(this.normalNfcReader);
			if (res != null) {
				reset = res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reset;
	}

	/**
	 * The title is printed bold in medium Song font and the content is centred; finishPrint runs
	 * whenever neither print call throws, and exceptions are only logged.
	 */
	public void printInfo(String tittle, String printData) {
		try {
			if (printer == null) {
				ReaderLog.writeLog(tag + " " + "尚未初始化点阵打印sdk，请稍后再试");
				Log.e(tag,"尚未初始化点阵打印sdk，请稍后再试");
			}
			if (tittle != null && tittle.length() != 0){
				printer.printText(tittle, FontType.SONG, FontSize.MEDIUM, FontStyle.BOLD);// 标题
			}

			if (printData != null && printData.length() != 0){
				printer.printContent(ReaderUtil.toPrintData(printData), Alignment.CENTER);// 打印内容
			}

			printer.finishPrint();

		} catch (Exception e) {
			ReaderLog.writeLog(tag + " " + e.getMessage());
		}




	}

	/**
	 * Returns "-2" when power-on fails and "-1" after an exception; the finally block closes the
	 * card on every path, including the early "-2" return.
	 */
	public String queryUsimNo() {
		try {
			if (!cardPowerOn()) {
				return "-2";
			} else {
				MobileCardHelper mch = new MobileCardHelper(this);
				return mch.queryUsimNo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cardPowerOff();
		}

		return "-1";
	}

	/**
	 * CARDTYPE is "1" when the IMSI query returns "-1" and "0" otherwise; retCode and ICCID depend
	 * only on the ICCID query, and the card is closed in finally.
	 */
	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo sdc = new IDReadCardInfo();
		try {
			if (!cardPowerOn()) {
				sdc.retCode = "-2";
				return sdc;
			} else {
				MobileCardHelper mch = new MobileCardHelper(this);
				String imsi = mch.queryImsi();
				String iccid = mch.queryUsimNo();
				if ("-1".equalsIgnoreCase(imsi)) {
					sdc.CARDTYPE = "1";
				} else {
					sdc.CARDTYPE = "0";
				}
				if ("-1".equalsIgnoreCase(iccid)) {
					sdc.retCode = IDReadCardInfo.RES_CARD_FAILED;
					sdc.ICCID = "";
				} else {
					sdc.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
					sdc.ICCID = iccid;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sdc.retCode = IDReadCardInfo.RES_CARD_FAILED;
		} finally {
			cardPowerOff();// 关闭电源
		}
		return sdc;
	}

	public void readID() {
		// The reader reports back through readIDSuccess or handlerError, and both of these disable
		// foreground dispatch.
		new NfcIdCardReader(this).startReading();
	}

	@Override
	public void readIDSuccess(IdentityCardZ identityCardZ) {
		this.identityCard = identityCardZ;
		// Message what 0 carries the parsed IdentityCardZ as obj.
		handler.obtainMessage(0, 0, 0, identityCard).sendToTarget();
		stopCheckCard();
	}

	@Override
	public byte[] readInfo(byte[] data) {
		byte[] info = null;
		try {
			byte[] res = this.reader.readInfo(this.normalNfcReader, data);
			if (res != null) {
				info = res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public int readSimICCID(byte[] ICCIDBuff) {
		int resFlag = 0;
		try {
			IDReadCardInfo sdci = readCardInfo();
			// Only a retCode equal to "0" counts as success. The ICCID is copied in the platform
			// default charset, and a buffer shorter than its bytes throws inside the try, giving
			// -1.
			if (sdci.retCode.equals("0")) {
				if (sdci.CARDTYPE.equals("1")) {
					byte[] desBytes = sdci.ICCID.getBytes();
					System.arraycopy(desBytes, 0, ICCIDBuff, 0, desBytes.length);
					resFlag = 1;
				} else if (sdci.CARDTYPE.equals("0")) {
					byte[] desBytes = sdci.ICCID.getBytes();
					System.arraycopy(desBytes, 0, ICCIDBuff, 0, desBytes.length);
					resFlag = 0;
				} else {
					resFlag = -1;
				}
			} else {
				resFlag = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resFlag = -1;
		}
		return resFlag;
	}

	public void registerSimCard(Intent intent) {
		// Only the first entry of the tag's tech list decides which path is taken.
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		String[] techList = tagFromIntent.getTechList();
		if (techList[0].equals("android.nfc.tech.NfcB")) {
			nfcB = NfcB.get(tagFromIntent);
			try {
				nfcB.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// registerIDLister must be set before an NfcB tag arrives, because ready is called on
			// it without a null check.
			if (nfcB.isConnected()) {

				this.normalNfcReader = new NormalNfcReadaer(this.nfcB);

				normalNfcReader.changeFlagByTest(-1);
				this.registerIDLister.ready();
			}
		} else if (techList[0].equals("android.nfc.tech.IsoDep")) {
			isoDep = IsoDep.get(tagFromIntent);
			// A 10-second timeout applies to every transceive made by transmitCard.
			this.isoDep.setTimeout(10 * 1000);
			// the IC card lister is optional; the ID screen sets only the ID lister
			if (this.registerICCardLister != null) {
				this.registerICCardLister.ready();
			}
		}
	}

	public void setRegisterICCardLister(IRegisterICCardLister registerICCardLister) {
		this.registerICCardLister = registerICCardLister;
	}

	public void setRegisterIDLister(IWposRegisterIDLister registerIDLister) {
		this.registerIDLister = registerIDLister;
	}

	public boolean startCheckCard() {
		boolean isSuccess = false;
		try {
			nfcAdapter = NfcAdapter.getDefaultAdapter(context);

			if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
				isSuccess = false;
			} else {
				// The PendingIntent reopens the same activity class with SINGLE_TOP, so the tag
				// intent returns to the existing instance; context must be an Activity, otherwise
				// the cast throws and false is returned.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);
				// Null filters and tech lists make this activity receive every discovered tag.
				nfcAdapter.enableForegroundDispatch((Activity) context, pendingIntent, null, null);
				isSuccess = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public void stopCheckCard() {
		try {
			// Exceptions are ignored, including the one thrown when startCheckCard never obtained
			// an adapter.
			nfcAdapter.disableForegroundDispatch((Activity) context);
		} catch (Exception e) {
		}

	}

	// 传输
	@Override
	public byte[] transmitCard(byte[] data) {
		// Returns null on any failure; transceive exceptions are swallowed silently.
		byte[] response = null;
		try {
			byte[] res = this.isoDep.transceive(data);
			if (res != null) {
				response = res;
			}
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Returns -2 when power-on fails and 0 after an exception; the finally block closes the card,
	 * which also ends a session left open by writeIMSItoUnicom.
	 */
	public int writeMSGNumber(String smsmcAddr, byte validFlag) {
		try {
			if (!cardPowerOn()) {
				return -2;
			} else {
				MobileCardHelper mch = new MobileCardHelper(this);
				return mch.writeMsgNumber(smsmcAddr, validFlag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cardPowerOff();
		}

		return 0;
	}

	public String writeScaleCard(String uniqueCode, String name, String isIcCard, String serial) {
		try {
			if (!cardPowerOn()) {
				return "-2";
			} else {
				MobileCardHelper mch = new MobileCardHelper(this);
				String writeInfo = mch.writeScaleCard(uniqueCode,name,isIcCard,serial);
				Log.d("DEBUG",""+writeInfo);
				// A non-"0" result is expected in the form "text||code", and the part after "||"
				// is returned, so "x||-4" gives "-4". A null result or one without "||" throws and
				// ends in "-3".
				if("0".equals(writeInfo)){
					return "0";
				}else{

					String failCode = writeInfo.split("\\|\\|")[1];
					if("-2".equals(failCode)){
						return "-2";
					}else if("-4".equals(failCode)){
						return "-4";
					}else if("-3".equals(failCode)){
						return "-3";
					}else{
						return failCode;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cardPowerOff();
		}

		return "-3";
	}

	public boolean writeSimCard(String imsiInfo, String smsmcAddr) {
		boolean res = false;
		System.out.println("写入IMSI:" + imsiInfo + ",smsNo:" + smsmcAddr);
		// The IMSI write leaves the card powered on; writeMSGNumber reuses that session and its
		// finally block powers the card off for both writes. When the SMS centre step is skipped
		// the card is powered off here.
		int writeResult = writeIMSItoUnicom(imsiInfo);
		int flag = 0;
		// Success from both MobileCardHelper writes is the value 1; any other result, including -2
		// when power-on fails or 0 after an exception, makes the whole write return false and
		// skips the SMS centre step.
		if (writeResult == 1) {
			flag = writeMSGNumber(smsmcAddr, (byte) 0);
			if (flag == 1) {
				res = true;
			}
		} else {
			// Closes the session that writeIMSItoUnicom may have left open, because writeMSGNumber
			// does not run on this path.
			cardPowerOff();
		}
		return res;
	}
}
