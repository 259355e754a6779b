/*
 * Wraps the EMV kernel system service behind one process-wide instance: each wrapper method looks
 * the service up by name, forwards its arguments to one remote call and turns a RemoteException
 * into -1, null or just a printed stack trace. Kernel events travel the other way, from the
 * service into CoreCallback, which posts them to the EventHandler built here, which walks the
 * listeners list on its looper thread. registerListener and unregisterListener guard that list,
 * shared with EventHandler, by locking it. The instance is built during class initialization, so
 * the handler's looper and the first setListener call come from whichever thread first touches the
 * class.
 */
package com.renletro.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.renletro.config.PosLog;
import com.renletro.config.SysConfig;
import com.renletro.servicemanager.ServiceManagerClient;

import java.util.ArrayList;

/**
 * 
 * 该类是Emv内核的功能封装类。
 * 
 *
 */
public class EmvCoreManager {
	/**
	 * Read once at class initialization; later changes to SysConfig.debugEnabled do not affect
	 * logging here.
	 */
	static final boolean DEBUG = SysConfig.debugEnabled;
	
	/**
	 * Distinct single bits (1, 2, 4), so any of them can be ORed together without overlap.
	 */
	public static int FLAG_ONE = 0x01;
	public static int FLAG_TWO = 0x02;
	public static int FLAG_FOUR = 0x04;
	
	/**
	 * Raw list of EmvListener objects, read by EventHandler under a lock on the list object
	 * itself; unregisterListener swaps in a new list instead of changing the old one.
	 */
	ArrayList listeners = new ArrayList();
	
	
	/**
	 * 分发内核回调事件的Handler
	 */
	EventHandler handler;
	
	/**
	 * 传给内核服务的本地Binder
	 */
	private IBinder binder;
	
	/**
	 * 内核的回调接口
	 */
	private CoreCallback callback;
	
	/**
	 * 在构造方法里面，创建事件Handler，并为内核注册回调接口
	 */
	private EmvCoreManager() {
		// Prefers the calling thread's looper so events are dispatched on that thread; because the
		// constructor runs from the static INSTANCE initializer, that is the thread that first
		// initializes the class.
		Looper looper = Looper.myLooper(); 
		if (looper != null) {
			handler = new EventHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
            	handler = new EventHandler(this, this, looper);
            } else {
            	// With no handler, CoreCallback drops every incoming event, since it only posts
            	// when handler is non-null.
            	handler = null;
            }
		}
		
		// Plain local Binder, sent to the service only by registerBinder.
		binder = new Binder();
		callback = new CoreCallback(this);
		
		try {
			// Registers the callback once at construction; registerListener sends it again only
			// when the listener list grows to exactly one entry.
			getEmvCoreService().setListener(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Looks the service up by name on every call instead of caching it, so each wrapper method
	 * reaches whatever binder ServiceManager currently returns.
	 */
	private EmvCore getEmvCoreService() {
		return PosEmvCoreStub.asInterface(ServiceManager.getService("com.pos.service.emvcore"));
	}
	
	
	/**
	 * 单实例在类加载的时候就会被创建
	 */
	private static EmvCoreManager INSTANCE = new EmvCoreManager();
	
	/**
	 * 外部调用，获取PosEmvCoreManager的单实例
	 * @return
	 */
	public static EmvCoreManager getInstance() {
		// Always the same instance, created eagerly during class initialization; there is no lazy
		// path or reset.
		return INSTANCE;
	}
	
	/**
	 * Returns the byte array from the service's getRandomNumber call, or null if the remote call
	 * throws.
	 */
	public byte[] getOutputBuffer() {
		try {
			return getEmvCoreService().getRandomNumber();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	
	/**
	 * @param oper	确定Select操作是第一次还是从列表中选择或者是继续下一个select操作。
	 * @return
	 */
	public int queryCode(int oper) {
		// Forwards oper to the service's selectApp; -1 is also what a failed remote call yields,
		// so it cannot be told apart from a service result of -1.
		try {
			return getEmvCoreService().selectApp(oper);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * @param oper	确定Select操作是第一次还是从列表中选择或者是继续下一个select操作
	 * @param flag	应用选择标记
	 * @return
	 */
	public int queryValue(int oper, int flag) {
		// Like queryCode but goes through selectAppWithFlag, passing flag unchanged.
		try {
			return getEmvCoreService().selectAppWithFlag(oper, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	
	/**
	 * @param oper	交易信息流程指示符
	 * @param tranType	交易类型
	 * @param gac	第一次GAC所需要的数据项#9C
	 * @return
	 */
	public int queryStatus(int oper, int tranType, int gac) {
		// Passes the three ints to setTransactionParams in the same order; no values are checked
		// here.
		try {
			return getEmvCoreService().setTransactionParams(oper, tranType, gac);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 启动交易流程。
	 * @param amount	交易金额
	 * @param amount_other	其他金额
	 * @param counterL1	刷卡的次数
	 * @param sc	Boolean来选择是否是刷卡
	 * @param counterl2	选择在内核中的哪种回调函数
	 * @param gac	计算类型
	 * @param law	是否是第一次GAC
	 * @return	返回第一步选择卡应用的状态或者是其他值
	 */
	public int processTransaction(int amount, byte[] amount_other, byte[] counterL1, int sc, byte[] counterl2, int gac, byte[] law, int eod) {
		try {
			// All eight arguments, eod included, reach startTransaction in declaration order; the
			// byte arrays are not checked or resized here.
			return getEmvCoreService().startTransaction(amount, amount_other, counterL1, sc, counterl2, gac, law, eod);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 为单独的AID设置应用参数
	 * @param param
	 * @return
	 */
	public int setEmvParam(EmvParam param) {
		try {
			// Hands param to the service's addRevocationEntry as is; null is not rejected here.
			return getEmvCoreService().addRevocationEntry(param);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}		
	}
	
	
	/**
	 * 
	 * 设置商户编号
	 * 
	 * @param tagX
	 * @return
	 */
	public int lookupTag(String tagX) {
		try {
			// Passes tagX unchanged to the service's setMerchantId.
			return getEmvCoreService().setMerchantId(tagX);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 设置EMV标签值
	 * @param tag	需要添加或更新的标签
	 * @param value	标签对应的TLV格式
	 * @return
	 */
	public int setTagValue(String tag, String value) {
		try {
			// tag and value go to setTerminalParam as strings; no TLV parsing or validation
			// happens on this side.
			return getEmvCoreService().setTerminalParam(tag, value);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 证书认证
	 * @param param	待认证的数据
	 * @return
	 */
	public int checkCertificate(byte[] param) {
		try {
			// Result of the service's verifyData on param, or -1 when the remote call fails.
			return getEmvCoreService().verifyData(param);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 注册监听器
	 * @param listener	监听器
	 */
	public void registerListener(EmvListener listener)
	{
		if (DEBUG) {
			PosLog.debug("PosEmvCoreManager", "registerListener listener= " + listener);
		}
		
		synchronized (listeners) {
			// Ignores null and any listener already present by equals, so registering the same
			// listener twice adds it once.
			if (listener != null && !listeners.contains(listener)) {
				// When ServiceManagerClient reports the remote side not ready, every earlier
				// listener is dropped first, so the new one becomes the only entry and the
				// callback is registered again below.
				if (!ServiceManagerClient.getInstance().isRemoteReady()) {
					listeners.clear();
				}
				
				listeners.add(listener);
				
				/**
				 * 第一个监听器加入时，向内核注册回调接口
				 */
				if (listeners.size() == 1) {
					// Runs only when the list goes from empty to one entry; for example adding A
					// then B calls setListener once, while adding A after a not-ready clear calls
					// it again.
					try {
						getEmvCoreService().setListener(callback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}		
				}
			}
		}		
	}
	
	/**
	 * 更新CPAK公钥
	 * 
	 * @param transInfo
	 */
	public void updateCapk(PosTermInfo transInfo) {
		try {
			// Passes transInfo to the service's setTransactionCallback; failures are printed and
			// otherwise ignored, so the caller gets no signal.
			getEmvCoreService().setTransactionCallback(transInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取卡应用的序号
	 * @return
	 */
	public int getStatus() {
		try {
			// Value from getSelectedIndex, or -1 on a RemoteException.
			return getEmvCoreService().getSelectedIndex();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	
	public int configureMode(int mode, int timeout) {
		try {
			// mode and timeout map in order to the service's setParam arguments.
			return getEmvCoreService().setParam(mode, timeout);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 读取PBOC流程中的Tag字符串格式
	 * @param tag
	 * @return
	 */
	public String getTagString(int tag) {
		try {
			// String from the service's getMessage for tag, or null when the call throws.
			return getEmvCoreService().getMessage(tag);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * 注销监听器
	 * @param listener	监听器
	 */
	public void unregisterListener(EmvListener listener)
	{
		synchronized (listeners) {
			if (DEBUG) {
				PosLog.debug("PosEmvCoreManager", "unregisterListener listener= " + listener);
			}

			// The kernel callback stays registered even after the last listener is removed. Events
			// still arrive, but no one is notified. A copy is changed, so a dispatch that is
			// iterating the old list (a listener unregistering from its own callback) goes on.
			listeners = new ArrayList(listeners);
			// Removal is by equals; a listener that is not present, or null, leaves the copy
			// unchanged.
			listeners.remove(listener);
		}		
	}
	
	/**
	 * 更新发卡行脚本执行返回数据
	 * 
	 * @param buffer
	 */
	public void writeData(byte[] buffer) {
		try {
			// buffer goes to setAuthData; readData reads entries back through getAuthData by
			// index.
			getEmvCoreService().setAuthData(buffer);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取终端当前模式
	 * @return
	 */
	public int getMode() {
		try {
			// Value of the service's getReturnCode, or -1 on failure.
			return getEmvCoreService().getReturnCode();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 读取PBOC流程中的Tag内容
	 * @param tag
	 * @return
	 */
	public byte[] readTagBytes(int tag) {
		try {
			// Raw bytes from getTagValue for tag; readTagString and getTagString return strings
			// for a tag through getFieldName and getMessage instead.
			return getEmvCoreService().getTagValue(tag);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * 获取候选应用表中的应用个数。
	 * 
	 * @return
	 */
	public int getEventCount() {
		try {
			// Count from the service's getMaxRetry, or -1 when the remote call throws.
			return getEmvCoreService().getMaxRetry();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 读取PBOC流程中的Tag内容
	 * @param tag
	 * @return
	 */
	public String readTagString(int tag) {
		try {
			return getEmvCoreService().getFieldName(tag);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * 中止交易结束EMV流程
	 */
	public void cancelTransaction() {
		try {
			// Cancels by calling the service's powerOff; setTerminalMode is the method that calls
			// powerOn.
			getEmvCoreService().powerOff();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取发卡行指定条目
	 * @param index 发卡行条目
	 * @return
	 */
	public byte[] readData(int index) {
		try {
			return getEmvCoreService().getAuthData(index);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * 获取终端当前状态
	 * @return
	 */
	public int getLastResult() {
		try {
			return getEmvCoreService().getPowerState();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 选择终端类型
	 * @param terminalMode 终端类型
	 */
	public void setTerminalMode(int terminalMode) {
		try {
			getEmvCoreService().powerOn(terminalMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动回调监听
	 */
	public void registerBinder() {
		try {
			// Sends the local binder created in the constructor; calling this twice sends the same
			// object both times.
			getEmvCoreService().registerListener(binder);
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 *  
	 *  
	 * 设置读卡超时时间
	 * 
	 * @param i
	 */
	public void setTimeout(int i) {
		try {
			// i is handed to the service's setTerminalMode.
			getEmvCoreService().setTerminalMode(i);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取EMV事务最小的随机数序列数量
	 * @return
	 */
	public int getRetryCount() {
		try {
			return getEmvCoreService().getLoopCount();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 设置是否支持免密免签的方式，以及终端是否处理非接交易
	 * @param value
	 */
	public void setBypassMode(int value) {
		try {
			getEmvCoreService().setTransactionLimit(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取终端所支持的EMV CAPK公钥数量
	 * @return
	 */
	public int getSlotCount() {
		try {
			return getEmvCoreService().getAppCount();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 设置终端是检测卡的类型，是接触式还是非接触式
	 */
	public void setSlot(int slot) {
		try {
			// slot is forwarded to setWaitTime; nothing here checks its range.
			getEmvCoreService().setWaitTime(slot);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 *  设置IPK公钥的索引
	 * 
	 * @param keyIndex
	 */
	public void setKeyIndex(int keyIndex) {
		try {
			getEmvCoreService().setFinalResultCode(keyIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 获取所有的get AID list
	 * 
	 * @return
	 */
	public AppList[] getKeyEntries() {
		try {
			// Array from the service's getAppList, or null when the call throws.
			return getEmvCoreService().getAppList();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public byte[] getRawData() {
		try {
			return getEmvCoreService().getTlvData();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 *  获取多个CAPK公钥的信息
	 * 
	 * @return
	 */
	public PosTermInfo getCapkInfo() {
		try {
			// PosTermInfo from getTransactionInfo; updateCapk sends one the other way through
			// setTransactionCallback.
			return getEmvCoreService().getTransactionInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public EmvParam getEmvParam() {
		try {
			// EmvParam read back through getRevocationInfo, the counterpart of what setEmvParam
			// sends with addRevocationEntry.
			return getEmvCoreService().getRevocationInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	public int getSupportCount() {
		try {
			return getEmvCoreService().getCountryCode();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取EMV的交易处理流程中的交易日期
	 * @return
	 */
	public int getRetryLimit() {
		try {
			return getEmvCoreService().getTransactionDate();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取EMV的进行中交易的时间
	 * @return
	 */
	public int getDataLength() {
		try {
			return getEmvCoreService().getTransactionTime();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 重置ICC
	 */
	public void reset() {
		try {
			getEmvCoreService().resetCard();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取卡类型
	 * 
	 * @return
	 */
	public int getCardType() {
		try {
			return getEmvCoreService().getOfflineResult();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取EMV交易过程中，发生的错误信息
	 * @return
	 */
	public int getAppCount() {
		try {
			return getEmvCoreService().getErrorDetail();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取设置EMV交易时候的最多尝试次数
	 * @return
	 */
	public int getMaxLength() {
		try {
			return getEmvCoreService().getRetryCount();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取EMV进行交易的最小尝试次数
	 * @return
	 */
	public int getMinLength() {
		try {
			return getEmvCoreService().getPinTryCount();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取最后一次的SW1 和 SW2 合并的值
	 * @return
	 */
	public int getErrorCode() {
		try {
			// Whatever int getLastSw returns, or -1; no splitting into SW1 and SW2 happens here.
			return getEmvCoreService().getLastSw();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取终端最后一条应答的报文的长度
	 * 
	 * @return
	 */
	public int getVersionCode() {
		try {
			return getEmvCoreService().getLastResponse();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * 获取设置脱机交易的上限金额
	 * @return
	 */
	public int getLimit() {
		try {
			return getEmvCoreService().getFlags();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	public int getCapability() {
		try {
			return getEmvCoreService().getMode();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
	
	public long getTimestamp() {
		try {
			// Same -1 failure value as the int getters, widened to long.
			return getEmvCoreService().getTimestamp();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}	
}
