/*
 * Drives a Bluetooth card reader for two jobs: reading identity cards and reading or writing SIM
 * data. Identity reads go through CardReader.readWithTimeout, whose listener callbacks fill the
 * shared idCard field and post data, progress and errors to the caller's Handler. SIM operations
 * power the card on and pass this object as the CardTransport to MobileCardHelper. Methods that
 * check connected need a prior successful registerBlueCard call. Many of them run closedReader in
 * finally, which stops the reader and clears connected, so the next such call needs a fresh
 * registration.
 */
package sunrise.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renletro.util.AsciiUtil;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.CardTransport;
import com.renletro.nfc.MobileCardHelper;
import com.renletro.nfc.StringDecoder;
import com.renletro.reader.CardEventListener;
import com.renletro.reader.CardReader;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;
import com.renletro.reader.RetryPolicy;
import com.renletro.reader.StateListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sunrise.DeviceInfo;
import sunrise.RsaSigner;

public class SRBluetoothCardReader
  implements CardTransport, ISRBluetoothCardReader
{
  /**
   * Created once in initReader; every card, SIM and serial-number exchange goes through it.
   */
  private CardReader reader;
  private ManagerInfo managerInfo;
  private Handler handler;
  private Context context;
  /**
   * Maps the negative reader codes -1 to -12 to "code:message" strings; filled at the end of
   * initReader.
   */
  private Map errorMap = null;
  /**
   * readCard replaces it with a fresh object before each read, and the idInfo callback then
   * replaces it with the reader's own object.
   */
  IdentityCardZ idCard;
  /**
   * Highest reader state seen during the current read; readCard resets it to 0, and connectStatus
   * also reads it.
   */
  int stateLevel = 0;
  /**
   * Set by the registerBlueCard overloads and cleared by closedReader; the SIM query and write
   * methods refuse to run while it is false.
   */
  private boolean connected = false;
  /**
   * Used by the no-argument readCard; changed through setTimeOut.
   */
  private long timeoutMillis = 30000L;
  /**
   * MAC address from the last successful registerBlueCard(String); methods that reconnect on their
   * own pass it back to connectTo.
   */
  private String registeredCard = null;
  private byte[] deviceId = new byte[16];
  /**
   * Written by handlerError and read by readCardSync when a read produced no photo.
   */
  private int lastErrorCode;
  private String lastValue = "";
  private String deviceImei = "";


  /**
   * Copied from the card in each idInfo callback and combined by signData; both are empty until a
   * card has been read.
   */
  String cardNumber = "";
  String cardName = "";

  /**
   * Posts an error to the Handler with what and arg2 set to the raw code and arg1 set to -11. An
   * unknown code falls back to the -6 entry, so a code such as -99 still produces a readable
   * message. Any exception is printed and dropped.
   */
  private void handlerError(int error) {
    try {
      lastErrorCode = error;
      
      // Error map entries have the form "code:message"
      String errorMsg = (String)errorMap.get(Integer.valueOf(error));
      if (errorMsg == null) {
        errorMsg = (String)errorMap.get(Integer.valueOf(-6));
      }
      String[] parts = errorMsg.split(":");
      // parts[1] is the text after the first colon; for -4 that is the message part of "40004:…".
      handler.obtainMessage(error, -11, error, parts[1])
        .sendToTarget();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts the same value into what, arg1 and arg2, so receivers can switch on any of them.
   */
  final void handlerMessage(int what, Object obj) {
    handler.obtainMessage(what, what, what, obj).sendToTarget();
  }

  @SuppressLint({"UseSparseArrays"})
  private void initErrorMap() {
    this.errorMap = new HashMap();
    this.errorMap.put(Integer.valueOf(-1), "40001:没有找到阅读器");
    this.errorMap.put(Integer.valueOf(-2), "40002:阅读器忙");
    this.errorMap.put(Integer.valueOf(-3), "40003:网络错误");
    this.errorMap.put(Integer.valueOf(-4), "40004:没有身份证");
    this.errorMap.put(Integer.valueOf(-5), "40005:与后台传输超时,请更换较好的网络环境再试");
    this.errorMap.put(Integer.valueOf(-6), "40006:读取身份证出错,请不要移动身份证");
    this.errorMap.put(Integer.valueOf(-7), "40007:出现错误需要重试");
    this.errorMap.put(Integer.valueOf(-8), "40008:打开身份证错误");
    this.errorMap.put(Integer.valueOf(-9), "40009:无法连接服务器");
    this.errorMap.put(Integer.valueOf(-10), "40010:没有可用的服务器");
    this.errorMap.put(Integer.valueOf(-11), "40011:服务器连接失败");
    this.errorMap.put(Integer.valueOf(-12), "40012:服务器繁处理繁忙");
  }

  /**
   * Builds the CardReader from four pieces: the card-event callbacks, a progress listener, the
   * retry policy and managerInfo, with the IMEI passed as the reader's first argument.
   */
  private void initReader(String imei)
  {
    this.reader = new CardReader(imei, new CardEventListener()
    {
      @Override
      public void idImage(byte[] photoBytes)
      {
        // Writes into whatever idCard is current, which readCard guarantees is non-null for the
        // whole read.
        SRBluetoothCardReader.this.idCard.avatar = photoBytes;
      }

      @Override
      public void idInfo(IdentityCardZ idInfo) {
        try {
          // Replaces the object created by readCard, so any photo or raw text stored earlier in
          // that read stays on the discarded object.
          SRBluetoothCardReader.this.idCard = idInfo;
          SRBluetoothCardReader.this.cardNumber = SRBluetoothCardReader.this.idCard.cardNo;
          SRBluetoothCardReader.this.cardName = SRBluetoothCardReader.this.idCard.name;
          // what 0 tells the Handler that card data is ready; obj is the card itself.
          SRBluetoothCardReader.this.handlerMessage(0, SRBluetoothCardReader.this.idCard);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void idInfoText(byte[] infoTextBytes)
      {
        SRBluetoothCardReader.this.idCard.originalBytes = infoTextBytes;
        SRBluetoothCardReader.this.idCard.originalString = StringDecoder.bytesToString(infoTextBytes);
      }

      @Override
      public void onNetDelayChange(long delay)
      {
      }
    },
    new StateListener() {
      // Reports read progress (percent) as the reader state advances
      @Override
      public void stateChanged(int state) {
    	
        // Ignores any state not above the best one so far, so percentages only rise; for example,
        // state 14 followed by 13 leaves 13 unreported.
        if (state <= SRBluetoothCardReader.this.stateLevel){
        	return;
        }
        SRBluetoothCardReader.this.stateLevel = state;
        // Maps states to percentages: 16 gives 95, 15 or above 17 gives 80, and 14 down to 10 give
        // 60, 50, 40, 30 and 10. States below 10 only raise stateLevel.
        if (state == 16) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(95));
        }
        else if (state >= 15) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(80));
        }
        else if (state >= 14) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(60));
        }
        else if (state >= 13) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(50));
        }
        else if (state >= 12) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(40));
        }
        else if (state >= 11) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(30));
        }
        else if (state >= 10) {
          SRBluetoothCardReader.this.handlerMessage(20000002, Integer.valueOf(10)); 
        } } }, 
      new RetryPolicy() {
        @Override
        public boolean tryAgain(int attempt) {
          // At most 15 attempts: the next attempt is made while its number is 15 or less.
          if (attempt <= 15) {
            return true;
          }
          return false;
        }
      }, this.managerInfo);

    initErrorMap();
  }

  /**
   * Same steps as writeIMSI, but it does not stop the reader afterwards and returns 0 if an
   * exception is thrown.
   */
  private int writeIMSItoUnicom(String imsi) {
    int ret = 0;
    try {
      if (!this.connected) {
        ret = Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
      }
      else if (!cardPowerOn()) {
        ret = Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
      }
      else {
        MobileCardHelper mch = new MobileCardHelper(this);
        ret = mch.writeImsi(imsi);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  
  /**
   * Returns 1 when CARDTYPE is "1" (the IMSI query gave "-1"), 0 when it is "0", and -1 when the
   * ICCID read failed or threw. The ICCID bytes are copied to the start of the caller's array,
   * which must be at least that long.
   */
  @Override
	public int readSimICCID(byte[] iccid) {
		try {
			IDReadCardInfo info = readCardInfo();
			if (info.retCode.equals("0")) {
				if (info.CARDTYPE.equals("1")) {
					byte[] bytes = info.ICCID.getBytes();
					System.arraycopy(bytes, 0, iccid, 0, bytes.length);
					return 1;
				} else if (info.CARDTYPE.equals("0")) {
					byte[] bytes = info.ICCID.getBytes();
					System.arraycopy(bytes, 0, iccid, 0, bytes.length);
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
  
  public String GetSIMATR()
  {
    // Reconnects to the remembered MAC before powering on, so this method does not rely on the
    // connected flag.
    if (!registerBlueCard(this.registeredCard)) {
      return IDReadCardInfo.RES_CARD_NO_DERVICE;
    }

    try {
      byte[] value = this.reader.powerOnSim();
      // Converts the ATR bytes with AsciiUtil, then powers the card off before returning; an
      // IOException yields "-2".
      String str = AsciiUtil.toAscii(value, 0, 0, value.length);
      this.reader.powerOff();
      return str;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "-2";
  }

  @Override
  public void cardPowerOff()
  {
    try {
      this.reader.powerOff();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean cardPowerOn() {
    try {
      // Success means the reader returned a non-null ATR; a thrown exception counts as failure.
      byte[] atr = this.reader.powerOnSim();
      if (atr != null)
        return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * connected is cleared even when stop throws.
   */
  public void closedReader() {
    System.out.println("关闭阅读器");
    try {
      this.reader.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.connected = false;
  }

  /**
   * True only when connected and some reader state has been reported since the last readCard reset
   * stateLevel.
   */
  public boolean connectStatus() {
    if (this.connected) {
      return this.stateLevel != 0;
    }

    return this.connected;
  }

  public String getAPIVersion()
  {
    return this.managerInfo.apiVersion();
  }

  public String getAppId() {
    String packageName = this.context.getPackageName();
    String appid = null;
    try {
      appid = this.context.getPackageManager().getApplicationInfo(packageName, 0).packageName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return appid;
  }

  public String getDeviceId() {
    return ReaderUtil.deviceId(this.context);
  }

  public DeviceInfo getDeviceInfo() {
    DeviceInfo deviceInfo = new DeviceInfo();
    try {
      // On IOException the previous deviceId stays, which is 16 zero bytes if no serial has been
      // read yet.
      this.deviceId = this.reader.readSerialNumber().getBytes();
    } catch (IOException e) {
      e.printStackTrace();
    }
    deviceInfo.id = this.deviceId;

    deviceInfo.useFlg = 1;
    return deviceInfo;
  }

  public String getSN() {
    String sn = null;
    try {
      sn = this.reader.readSerialNumber();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return sn;
  }

  @Override
  public String getServerAddress()
  {
    return this.managerInfo.preferServer().host();
  }

  @Override
  public int getServerPort() {
    return this.managerInfo.preferServer().port();
  }

  public String getSoftVersion() {
    return this.managerInfo.driverVersion();
  }

  @Override
  public int openReader() {
    // Unlike registerBlueCard, this does not update connected or report errors; it only returns
    // the raw connect result.
    return this.reader.connect();
  }

  public String queryImsi()
  {
    try {
      if (!this.connected)
        return IDReadCardInfo.RES_CARD_NO_DERVICE;
      if (!cardPowerOn()) {
        return IDReadCardInfo.RES_CARD_FAILED;
      }
      MobileCardHelper mch = new MobileCardHelper(this);
      return mch.queryImsi();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs after the early returns as well, so the reader is stopped after every call, whatever
      // the outcome.
      closedReader();
    }
    return "-1";
  }

  public String queryPhoneNumber() {
    try {
      if (!this.connected)
        return IDReadCardInfo.RES_CARD_NO_DERVICE;
      if (!cardPowerOn()) {
        return IDReadCardInfo.RES_CARD_FAILED;
      }
      MobileCardHelper mch = new MobileCardHelper(this);
      return mch.queryPhoneNumber();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closedReader();
    }
    return "-1";
  }

  public String queryUsimNo() {
    try {
      if (!this.connected)
        return IDReadCardInfo.RES_CARD_NO_DERVICE;
      if (!cardPowerOn()) {
        return IDReadCardInfo.RES_CARD_FAILED;
      }
      MobileCardHelper mch = new MobileCardHelper(this);
      return mch.queryUsimNo();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closedReader();
    }
    return "-1";
  }

  @Override
  public void readCard() {
    readCard(this.timeoutMillis);
  }

  public void readCard(int timeoutSeconds) {
    // The multiplication is done in int before widening, so values above 2147483 seconds wrap
    // around.
    readCard((long) (timeoutSeconds * 1000));
  }

  /**
   * Blocks for the whole read. It posts a start message, resets the progress and card state,
   * reads, then reports 100% or an error. The reader is always stopped at the end and the result
   * code is logged.
   */
  public void readCard(long timeoutMillis) {
    // 24-hour clock (HH), so morning and evening times of the same hour differ in this stamp.
    String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    try
    {
      this.managerInfo.setConnectMethod(3);
      // what 1 marks the start of a read for the Handler before any progress arrives.
      this.handler.obtainMessage(1, 1, 1, null).sendToTarget();
      this.stateLevel = 0;
      this.idCard = new IdentityCardZ();
      // 0 means success; any other value is a reader error code passed on to handlerError.
      int result = this.reader.readWithTimeout(timeoutMillis);
      if (0 == result)
      {
        handlerMessage(20000002, Integer.valueOf(100));
      }
      else {
        handlerError(result);
        this.idCard.resCode = result;
      }
    } catch (Exception e) {
      e.printStackTrace();
      handlerError(-6);
      this.idCard.resCode = -6;
    } finally {
      closedReader();
      // Uploads the result code together with the start time taken before the read, so it runs for
      // both success and failure.
      ReaderUtil.uploadLog(this.idCard.resCode, this.managerInfo, this.managerInfo.host(), this.managerInfo.port(), time);
    }
  }

  /**
   * Runs both the IMSI and the ICCID queries on one power-on. CARDTYPE comes from the IMSI result,
   * and retCode and ICCID come from the ICCID result. The reader is stopped afterwards in every
   * case.
   */
  public IDReadCardInfo readCardInfo() {
    IDReadCardInfo icInfo = new IDReadCardInfo();
    try {
      if (!this.connected) {
        icInfo.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
        return icInfo;
      }
      if (!cardPowerOn()) {
        icInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
        return icInfo;
      }

      MobileCardHelper mch = new MobileCardHelper(this);
      String imsi = mch.queryImsi();
      String iccid = mch.queryUsimNo();
      if ("-1".equalsIgnoreCase(imsi))
        icInfo.CARDTYPE = "1";
      else {
        icInfo.CARDTYPE = "0";
      }
      if ("-1".equalsIgnoreCase(iccid)) {
        icInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
        icInfo.ICCID = "";
      } else {
        icInfo.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
        icInfo.ICCID = iccid;
      }
    } catch (Exception e) {
      e.printStackTrace();
      icInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
      return icInfo;
    } finally {
      closedReader();
    }
    return icInfo;
  }

  /**
   * Success is judged by a non-null photo. Otherwise resCode takes lastErrorCode, or -6 when no
   * error was recorded, so a failed read never reports 0.
   */
  @Override
  public IdentityCardZ readCardSync() {
    readCard();
    if (this.idCard.avatar != null) {
      return this.idCard;
    }

    if (this.lastErrorCode == 0) {
      this.lastErrorCode = -6;
    }
    this.idCard.resCode = this.lastErrorCode;
    return this.idCard;
  }

  @Override
  public IdentityCardZ readCardSyncWithoutDecrypt()
  {
    // Only this read skips decryption; later plain reads decrypt again.
    this.managerInfo.isDecryptPhoto(false);
    try {
      return readCardSync();
    } finally {
      this.managerInfo.isDecryptPhoto(true);
    }
  }

  @Override
  public void readCardWithoutDecrypt() {
    // Same pattern as readCardSyncWithoutDecrypt; finally restores decryption even if readCard
    // throws.
    this.managerInfo.isDecryptPhoto(false);
    try {
      readCard();
    } finally {
      this.managerInfo.isDecryptPhoto(true);
    }
  }

  public String readMobileCardInfo() {
    if (!registerBlueCard(this.registeredCard)) {
      return IDReadCardInfo.RES_CARD_NO_DERVICE;
    }
    if (!cardPowerOn()) {
      return "-2";
    }

    MobileCardHelper mch = new MobileCardHelper(this);
    String ret = mch.readMobileInfo();
    cardPowerOff();
    return ret;
  }

  /**
   * If the first read returns "-1", the card is powered off and on again before the fallback read.
   * "-2" means either power-on failed.
   */
  public String readMobileICCardSM() {
    if (!registerBlueCard(this.registeredCard)) {
      return IDReadCardInfo.RES_CARD_NO_DERVICE;
    }
    if (!cardPowerOn()) {
      return "-2";
    }
    MobileCardHelper mch = new MobileCardHelper(this);
    String recv = mch.readSmStatus();
    cardPowerOff();
    if (recv.equals("-1")) {
      if (!cardPowerOn()) {
        return "-2";
      }
      recv = mch.readSmFallback();
      cardPowerOff();
    }
    return recv;
  }

  public String readSimIMSIAndMSGNumber()
  {
    if (!registerBlueCard(this.registeredCard)) {
      return IDReadCardInfo.RES_CARD_NO_DERVICE;
    }
    if (!cardPowerOn()) {
      return "-2";
    }

    String ret = null;
    MobileCardHelper mch = new MobileCardHelper(this);
    StringBuilder str = new StringBuilder();
    ret = mch.readImsi();
    // The result has the form "IMSI&message-number"; the card is powered off afterwards, but the
    // reader is not stopped.
    str.append(ret).append("&").append(mch.readMsgNumber());
    ret = str.toString();
    cardPowerOff();
    return ret;
  }

  /**
   * Connects to the reader's default device; unlike the MAC overload, it leaves registeredCard
   * unchanged.
   */
  public boolean registerBlueCard() {
    int result = this.reader.connect();
    if (result != 0) {
      this.connected = false;
      handlerError(result);
    }
    else {
      this.connected = true;
    }

    return result == 0;
  }

  @Override
  public boolean registerBlueCard(String mac) {
    // On success the MAC is remembered so that the GetSIMATR, read and write-card methods can
    // reconnect to the same device later.
    int result = this.reader.connectTo(mac);
    if (result != 0) {
      this.connected = false;
      handlerError(result);
    } else {
      this.registeredCard = mac;
      this.connected = true;
    }
    System.out.println("连接阅读器结果:" + result);
    return result == 0;
  }

  public void setTheServer(String host, int port)
  {
    // Passes the same host and port twice, so both preferred entries point to one server.
    setTheServer(host, port, host, port);
  }

  @Override
  public void setTheServer(String host, int port, String host2, int port2)
  {
    // The old preferred list is cleared first. The first server also becomes managerInfo's host
    // and port, which readCard uses when uploading its log. The list, in order, is then handed to
    // the reader.
    this.managerInfo.preferServers().clear();
    this.managerInfo.host(host);
    this.managerInfo.port(port);
    this.managerInfo.preferServer(new ReaderServerInfo().host(host).port(port));
    this.managerInfo.preferServer(new ReaderServerInfo().host(host2).port(port2));
    this.reader.setServers(this.managerInfo.preferServers());
  }

  public void setTimeOut(long timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

  public String signData(String data) {
    String PK_S = "YOUR_RSA_PRIVATE_KEY";
    // Combines name and card number from the last idInfo callback, so before any read only data is
    // signed.
    String signedText = this.cardName + cardNumber + data;
    return new RsaSigner().sign(PK_S, signedText);
  }

  @Override
  public byte[] transmitCard(byte[] data)
  {
    // Used by MobileCardHelper through CardTransport; returns null when the exchange throws
    // IOException.
    byte[] recv = null;
    try {
      recv = this.reader.transmit(data);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return recv;
  }

  public void unRegisterBlueCard() {
    // Later calls that reconnect on their own pass this null back to connectTo.
    this.registeredCard = null;
    this.reader.stop();
  }

  public int writeIMSI(String imsi) {
    try {
      if (!this.connected) {
        return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
      }
      if (!cardPowerOn()) {
        return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
      }
      MobileCardHelper mch = new MobileCardHelper(this);
      return mch.writeImsi(imsi);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closedReader();
    }
    // Reached only after an exception, so 0 here means an exception rather than a card result.
    return 0;
  }

  public int writeMSGNumber(String smsNo, byte validFlag) {
    try {
      if (!this.connected) {
        return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
      }
      if (!cardPowerOn()) {
        return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
      }
      MobileCardHelper mch = new MobileCardHelper(this);
      return mch.writeMsgNumber(smsNo, validFlag);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closedReader();
    }
    return 0;
  }

  public String writeMobileCard(String cardImsi) {
    if (!registerBlueCard(this.registeredCard)) {
      return IDReadCardInfo.RES_CARD_NO_DERVICE;
    }
    if (!cardPowerOn()) {
      return "-2";
    }
    MobileCardHelper mch = new MobileCardHelper(this);
    String ret = mch.writeMobileCard(cardImsi);
    cardPowerOff();
    return ret;
  }

  /**
   * Returns "0" on success. Otherwise it returns the second field of a "||"-separated reply, for
   * example "-4" from "x||-4". It returns "-3" when not connected, on power-on failure, or on an
   * exception such as a reply without "||".
   */
  @Deprecated
  public String writeScaleCard(String imsi, String smsNo, String times, String pass)
  {
    try {
      if (!this.connected) {
        return "-3";
      }
      if (!cardPowerOn()) {
        return "-3";
      }
      MobileCardHelper mch = new MobileCardHelper(this);
      String ret = mch.writeScaleCard(imsi, smsNo, times, pass);
      Log.d("DEBUG", ret + "");
      if ("0".equals(ret)) {
        return "0";
      }
      ret = ret.split("\\|\\|")[1];
      if ("-2".equals(ret)){
        return "-2";
      }
      if ("-4".equals(ret)) {
        return "-4";
      }
      if ("-3".equals(ret))
        return "-3";
      return ret;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closedReader();
    }
    return "-3";
  }
  
  @Override
  public boolean writeSimCard(String imsi, String smsNo)
  {
    System.out.println("写入IMSI:" + imsi + ",smsNo:" + smsNo);

    // The message number is written only if the IMSI write returned 1. writeMSGNumber stops the
    // reader when it finishes, but writeIMSItoUnicom does not, so a failed IMSI write stops it here.
    if (writeIMSItoUnicom(imsi) != 1) {
      closedReader();
      return false;
    }
    // A message-number result of 1 counts as success, the same rule as for the IMSI write.
    return writeMSGNumber(smsNo, (byte)0) == 1;
  }

  /**
   * Uses a ManagerInfo with authorisation off and fixed account settings. The IMEI read from
   * TelephonyManager is passed to initReader.
   */
  public SRBluetoothCardReader(Handler handler, Context context)
  {
    this.handler = handler;
    this.managerInfo = new ManagerInfo().
      accessAccount("YOUR_ACCESS_ACCOUNT").
      accessPassword("YOUR_ACCESS_PASSWORD").
      authorise(false).
      key("YOUR_APP_KEY");
    this.deviceImei = ((TelephonyManager)context
      .getSystemService("phone"))
      .getDeviceId();
    // Must be set before getAppId, which reads the package name from this context.
    this.context = context;

    this.managerInfo.appid(getAppId());
    initReader(this.deviceImei);
  }

  public SRBluetoothCardReader(Handler handler, Context context, String host, int port, String appid, String authkey, String appkey)
  {
    this.handler = handler;

    // Reuses the manager's existing ManagerInfo when one exists, so the settings written here also
    // reach that shared object.
    ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
    this.managerInfo = (info == null ? new ManagerInfo() : info).
      accessAccount(appid).
      accessPassword(authkey).
      authorise(true).
      host(host).
      port(port).
      key(appkey);

    this.deviceImei = ((TelephonyManager)context
      .getSystemService("phone"))
      .getDeviceId();
    this.context = context;

    this.managerInfo.appid(getAppId());
    initReader(this.deviceImei);

    // Initialises and starts the manager service only after the reader is built; the other
    // constructors do not start it.
    ReaderManagerService.iniManager(context);
    ReaderManagerService.getManager().start();
  }

  /**
   * Like the host/port constructor but leaves host and port unchanged and does not start the
   * manager service.
   */
  public SRBluetoothCardReader(Handler handler, Context context, String appid, String authkey, String appkey)
  {
    this.handler = handler;

    ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
    this.managerInfo = (info == null ? new ManagerInfo() : info).
      accessAccount(appid).
      accessPassword(authkey).
      authorise(true).
      key(appkey);

    this.deviceImei = ((TelephonyManager)context
      .getSystemService("phone"))
      .getDeviceId();
    this.context = context;

    this.managerInfo.appid(getAppId());
    initReader(this.deviceImei);
  }
}
