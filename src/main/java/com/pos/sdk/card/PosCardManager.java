package com.pos.sdk.card;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.renletro.config.PosLog;
import com.renletro.config.SysConfig;

import java.util.ArrayList;

/**
 * Client of the card-slot service "com.pos.service.card". Like EmvCoreManager it keeps listeners,
 * a CardEventHandler on the creating thread's looper and one callback binder that reposts the
 * service's events as messages 1 (info), 2 (error) and 3 (card detected).
 */
public class PosCardManager {
	static final boolean DEBUG = SysConfig.debugEnabled;

	/**
	 * Created lazily under getDefault's class lock, so there is one instance per process.
	 */
	private static PosCardManager INSTANCE;

	/**
	 * Holds EventListener objects; its size decides when the single service callback is
	 * registered.
	 */
	ArrayList listeners = new ArrayList();

	CardEventHandler handler;

	/**
	 * Identifies this client's open slot to the service in open and close.
	 */
	private IBinder token = new Binder();

	/**
	 * One callback serves all listeners. The service sees only this binder, so unregistering
	 * passes the same object.
	 */
	private IPosCardListener callback = new IPosCardListenerStub() {
		@Override
		public void onInfo(int what, int extra) {
			post(1, what, extra);
		}

		@Override
		public void onError(int what, int extra) {
			post(2, what, extra);
		}

		@Override
		public void onCardDetected(int cardType) {
			post(3, cardType, 0);
		}
	};

	public interface EventListener {
		void onInfo(PosCardManager manager, int what, int extra);

		void onError(PosCardManager manager, int what, int extra);

		void onCardDetected(PosCardManager manager, int cardType);
	}

	/**
	 * Events run on the looper of the thread that first calls getDefault, or on the main looper
	 * when that thread has none.
	 */
	private PosCardManager() {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		handler = looper != null ? new CardEventHandler(this, this, looper) : null;
	}

	public static synchronized PosCardManager getDefault() {
		if (INSTANCE == null) {
			INSTANCE = new PosCardManager();
		}
		return INSTANCE;
	}

	/**
	 * Looked up on every call. asInterface returns null when no service is registered under that
	 * name.
	 */
	private IPosCard getService() {
		return IPosCardStub.asInterface(ServiceManager.getService("com.pos.service.card"));
	}

	/**
	 * With no handler the event is dropped.
	 */
	private void post(int what, int arg1, int arg2) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
		}
	}

	/**
	 * The service callback is registered when the first listener is added.
	 */
	public void registerListener(EventListener listener) {
		if (DEBUG) {
			PosLog.debug("PosCardManager", "registerListener listener= " + listener);
		}
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
				if (listeners.size() == 1) {
					try {
						getService().registerListener(callback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void unregisterListener(EventListener listener) {
		synchronized (listeners) {
			// A copy is changed, so a dispatch iterating the old list (a listener unregistering
			// from its own callback) goes on undisturbed.
			listeners = new ArrayList(listeners);
			listeners.remove(listener);
			// The service callback is removed once no listener remains.
			if (listeners.isEmpty()) {
				try {
					getService().unregisterListener(callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the slot and starts a search; the result comes to the listeners. Returns the service's
	 * status, or -1 when the call fails.
	 */
	public int detectCard(Bundle params, int timeout) {
		try {
			// open and detectCard are separate calls; only detectCard's status is returned.
			getService().open(0, params, token);
			return getService().detectCard(params, timeout);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Releases the slot so that another reader (the EMV kernel) can use it.
	 */
	public void close() {
		try {
			getService().close(token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
