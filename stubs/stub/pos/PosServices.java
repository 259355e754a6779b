/*
 * Stand-in for the terminal's system service registry (android.os.ServiceManager on the POS
 * device): holds one stand-in Binder per "com.pos.service.*" name. Under Robolectric the test
 * shadow of ServiceManager answers getService from here.
 */
package stub.pos;

import android.os.IBinder;

public class PosServices {
	private static EmvCoreService emv;
	private static PrinterStandIn printer;
	private static SecurityService security;
	private static AccessoryService accessory;
	private static ServiceManagerService serviceManager;
	private static CardSlotService card;

	/** The stand-in registered under name, or null for names that are not the terminal's. */
	public static synchronized IBinder get(String name) {
		if ("com.pos.service.emvcore".equals(name)) {
			return emv();
		}
		if ("com.pos.service.printer".equals(name)) {
			return printer();
		}
		if ("com.pos.service.security".equals(name)) {
			return security();
		}
		if ("com.pos.service.accessory".equals(name)) {
			return accessory();
		}
		if ("com.pos.service.servicemanager".equals(name)) {
			if (serviceManager == null) {
				serviceManager = new ServiceManagerService();
			}
			return serviceManager;
		}
		if ("com.pos.service.card".equals(name)) {
			return card();
		}
		return null;
	}

	public static synchronized EmvCoreService emv() {
		if (emv == null) {
			emv = new EmvCoreService();
		}
		return emv;
	}

	public static synchronized PrinterStandIn printer() {
		if (printer == null) {
			printer = new PrinterStandIn();
		}
		return printer;
	}

	public static synchronized SecurityService security() {
		if (security == null) {
			security = new SecurityService();
		}
		return security;
	}

	public static synchronized AccessoryService accessory() {
		if (accessory == null) {
			accessory = new AccessoryService();
		}
		return accessory;
	}

	public static synchronized CardSlotService card() {
		if (card == null) {
			card = new CardSlotService();
		}
		return card;
	}
}
