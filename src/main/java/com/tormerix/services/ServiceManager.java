/*
 * Keeps one lazily built instance of each device service behind a process-wide singleton. init,
 * run from BaseApplication.onCreate, stores the context and builds every service that is still
 * null. Each getter first passes ifVersionPerfect, then returns the cached service or builds it
 * with the stored context. forceinit rebuilds all services except the card service and then
 * reports through its callback.
 */
package com.tormerix.services;

import android.content.Context;

import com.renletro.crash2.LogMessage;
import com.renletro.callback2.ActionCallback;
import com.renletro.log2.Logger;

public class ServiceManager {
    private static ServiceManager instance = null;
    /**
     * Null until init runs; services built before that receive a null context.
     */
    private Context context;

    private Beeper beeper = null;
    private DeviceInfoService deviceInfo = null;
    private LedService led = null;
    private PbocService pboc = null;
    private PinpadService pinpad = null;
    private PrinterManager printer = null;
    private PosConfig scan = null;
    private CardService card = null;

    private ServiceManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ServiceManager getInstence() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }
	
	/**
	 * 将点分隔的版本号字符串解析为前三段的字节值
	 * @param spversion
	 * @return
	 * @throws Exception
	 */
    private byte[] getVersionCodes(String spversion) throws Exception {
        Logger.logError(this.getClass(),"getVersionCodes:" + spversion);
        Logger.logError(this.getClass(),"getVersionCodes:version.split().length" + spversion.split("\\.").length);
		byte[] spVersionCodes = new byte[3];
        String[] versionArrayStrings = spversion.split("\\.");
        Logger.logError(this.getClass(),"getVersionCodes:versionArrayStrings.length" + versionArrayStrings.length);
		if(versionArrayStrings.length < 3) {
			throw new LogMessage("版本号异常");
		}
        for(int i=0;i<versionArrayStrings.length;i++){
            Logger.logError(this.getClass(),"获取版本号字符串数组" + i +": "+versionArrayStrings[i]);
        }
		// Byte.parseByte accepts only -128 to 127, so "1.200.3" throws NumberFormatException.
		spVersionCodes[0] = Byte.parseByte(versionArrayStrings[0]);
		spVersionCodes[1] = Byte.parseByte(versionArrayStrings[1]);
		spVersionCodes[2] = Byte.parseByte(versionArrayStrings[2]);
        for(int i=0;i<spVersionCodes.length;i++){
            Logger.logError(this.getClass(),"获取版本号byte数组" + i +": "+spVersionCodes[i]);
        }
        return spVersionCodes;
    }
	
	/**
	 * Returns true, so the version check in every getter lets the call through.
	 */
	private boolean ifVersionPerfect() throws Exception {
            return true;
    }

    public void forceinit(Context context, ActionCallback initListener) {

        // Builds from the stored this.context and replaces existing instances; the card service is
        // left as it is.
        beeper = new Beeper(this.context);
        deviceInfo = new DeviceInfoService(this.context);
        led = new LedService(this.context);
		pinpad = new PinpadService(this.context);
        printer = new PrinterManager(this.context);
		pboc = new PbocService(this.context);
        scan = new PosConfig(this.context);
        // onDone is called after all seven constructors return; a constructor that throws skips
        // it.
        initListener.onDone();

    }

    public Beeper getBeeper() throws Exception {
		if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getBeeper"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		// Returns the cached Beeper, or builds one with the stored context; the other getters
		// follow the same pattern.
		if (beeper != null) {
            return beeper;
        } else {
            beeper = new Beeper(context);
            return beeper;
        }
    }

    public CardService getCard() throws Exception {
		if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getCard"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		// Every caller shares the same CardService, so a later searchCard replaces the earlier
		// caller's callback.
		if (card != null) {
			return card;
		} else {
			card = new CardService(context);
			return card;
		}

	}

    public DeviceInfoService getDeviceinfo() throws Exception {
	if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getDeviceinfo"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		if (deviceInfo != null) {
            return deviceInfo;
        } else {
            deviceInfo = new DeviceInfoService(context);
            return deviceInfo;
        }
    }

    public LedService getLed() throws Exception {
	   if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getLed"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		if (led != null) {
            return led;
        } else {
            led = new LedService(context);
            return led;
        }
    }

    public PbocService getPboc() throws Exception {
		if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getPboc"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		if (pboc != null) {
            return pboc;
        } else {
            // Building PbocService reads BaseApplication.getApp, so it must run after the
            // application instance exists.
            pboc = new PbocService(context);
            return pboc;
        }
    }


    public PinpadService getPinpad() throws Exception {
		if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getPinpad"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		if (pinpad != null) {
            return pinpad;
        } else {
            pinpad = new PinpadService(context);
            return pinpad;
        }
    }

    public PrinterManager getPrinter() throws Exception {
		if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getPrinter"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
        if (printer != null) {
            return printer;
        } else {
            printer = new PrinterManager(context);
            return printer;
        }
    }

    public PosConfig getScan() throws Exception {
		if (!ifVersionPerfect()) {
			Logger.logError(this.getClass(),"getScan"+" 版本异常");
			throw new LogMessage("service版本异常，请确认系统版本!");
		}
		if (scan != null) {
            return scan;
        } else {
            scan = new PosConfig(context);
            return scan;
        }
    }

    public void init(Context context) {
        // Replacing the context does not rebuild services that already exist; it only affects
        // services built later.
        this.context = context;
			// Each service is built only if it is still null, so calling init twice keeps the
			// first instances.
			if (beeper == null) {
				// Building the Beeper writes the accessory version into BaseApplication.spVersion.
				beeper = new Beeper(this.context);
			}
			if (deviceInfo == null) {
				deviceInfo = new DeviceInfoService(this.context);
			}
			if (led == null) {
				led = new LedService(this.context);
			}
			if (pinpad == null) {
				pinpad = new PinpadService(this.context);
			}
			if (printer == null) {
				printer = new PrinterManager(this.context);
			}
			if (pboc == null) {
				pboc = new PbocService(this.context);
			}
            if (scan == null) {
                scan = new PosConfig(this.context);
            }
			// Unlike forceinit, init also creates the card service.
			if (card == null) {
				card = new CardService(this.context);
			}

    }
}
