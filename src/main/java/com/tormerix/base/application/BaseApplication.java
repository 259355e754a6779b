/*
 * Builds the process-wide transaction state at app start and publishes it through a static
 * instance that other classes read with getApp or getInstance. onCreate creates the transaction
 * objects and two 65-slot field arrays, then sets the instance. It then reads three integer flags
 * from config.xml in the assets to decide whether to install the crash handler, initialize the
 * database and start the ServiceManager.
 */
package com.tormerix.base.application;

import android.app.Application;
import android.content.Context;

import com.tormerix.services.ServiceManager;
import com.renletro.xmlexception.XmlConfigException;
import com.renletro.transaction.CurrentTran;
import com.renletro.transaction.FieldData;
import com.renletro.transaction.Terminal;
import com.renletro.transaction.TranProcessor;
import com.renletro.crash2.CrashHandler;
import com.renletro.log2.Logger;
import com.renletro.database.DatabaseManager;
import com.renletro.display.ScreenSize;
import com.renletro.xmlconfig.XmlIntReader;

/**
 * 主Application 于APP刚启动执行
 */
public class BaseApplication extends Application {
	/**
	 * Stays null until onCreate assigns it, so getApp and getInstance return null before that.
	 */
	private static BaseApplication instance = null;

	public CurrentTran mCurrTran;
	public Terminal mTerm;
	public TranProcessor mTran;
	public FieldData[] mSendField;
	public FieldData[] mRecvField;
	public int CardType;

	private Context context;
	public long ScanTimeout = 60;
	public String spVersion = "";
    public int PowerKeyCount = 0;
	public BaseApplication() {
		super();
	}

	public static BaseApplication getApp() {
		return instance;
	}
	
	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ScreenSize.loadMetrics(this);
		Logger.logError(getClass(), "BaseApplication启动！！！");
		context = getApplicationContext();
		mCurrTran = new CurrentTran(context);
		mTerm = new Terminal(context);
		mTran = new TranProcessor(context);
		// Slots 0 to 64 each get a fresh FieldData, so code can set a slot such as 52 directly
		// without a null check.
		mSendField = new FieldData[65];
		mRecvField = new FieldData[65];
		for (int i = 0; i < 65; i++) {
			mSendField[i] = new FieldData();
			mRecvField[i] = new FieldData();
		}
		mCurrTran.setAmount(null);
		// Must be set before ServiceManager.init below, because the Beeper and PbocService it
		// builds read BaseApplication.getInstance or getApp.
		instance = this;

		try {
			Logger.logError(getClass(), "debug标志为 " + new XmlIntReader().readIntFromAssets(getApplicationContext(), "config.xml","debug"));
			// Crash handling is installed when debug reads 0 or when the read throws; any other
			// value, such as 1, leaves it off.
			if (new XmlIntReader().readIntFromAssets(getApplicationContext(), "config.xml", "debug") == 0) {
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.init(getApplicationContext());
			}
		} catch (XmlConfigException e) {
			e.printStackTrace();
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}

		try {
			Logger.logError(getClass(), "initDataBase标志为 " + new XmlIntReader().readIntFromAssets(getApplicationContext(), "config.xml","initDataBase"));
			// Database and service start-up each run when their flag reads 1 or when the read
			// throws.
			if (new XmlIntReader().readIntFromAssets(getApplicationContext(), "config.xml", "initDataBase") == 1) {
				DatabaseManager.getInstance().initialize(getApplicationContext());
			}
		} catch (XmlConfigException e) {
			e.printStackTrace();
			DatabaseManager.getInstance().initialize(getApplicationContext());
		}

		try {
			Logger.logError(getClass(), "initServiceManager标志为 " + new XmlIntReader().readIntFromAssets(getApplicationContext(), "config.xml","initServiceManager"));
			if (new XmlIntReader().readIntFromAssets(getApplicationContext(),"config.xml", "initServiceManager") == 1) {
				ServiceManager.getInstence().init(getApplicationContext());
			}
		} catch (XmlConfigException e) {
			e.printStackTrace();
			ServiceManager.getInstence().init(getApplicationContext());
		}
		Logger.enable();
		
	}
}
