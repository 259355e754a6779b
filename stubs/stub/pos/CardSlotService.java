/*
 * Stand-in for the terminal's card-slot service "com.pos.service.card": keeps the listeners, the
 * open slot, the search and the card present. presentCard puts a card of a type in the slot as a
 * user would; a search running reports it (onCardDetected), expireSearch ends it with error 1.
 */
package stub.pos;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.card.IPosCardStub;
import com.pos.sdk.card.IPosCardListener;
import com.pos.sdk.card.PosCardInfo;
import com.renletro.bytes.PosByteArray;

import java.util.ArrayList;
import java.util.List;

public class CardSlotService extends IPosCardStub {
	private final List<IPosCardListener> listeners = new ArrayList<IPosCardListener>();
	private IBinder owner;
	private boolean searching;
	private int cardType = -1;
	private String parameters = "";

	private synchronized List<IPosCardListener> listeners() {
		return new ArrayList<IPosCardListener>(listeners);
	}

	public void presentCard(int type) {
		boolean report;
		synchronized (this) {
			cardType = type;
			report = searching;
			searching = false;
		}
		if (report) {
			for (IPosCardListener l : listeners()) {
				try {
					l.onCardDetected(type);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void expireSearch() {
		synchronized (this) {
			if (!searching) {
				return;
			}
			searching = false;
		}
		for (IPosCardListener l : listeners()) {
			try {
				l.onError(1, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void registerListener(IPosCardListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized void unregisterListener(IPosCardListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized int open(int type, Bundle options, IBinder token) {
		owner = token;
		return 0;
	}

	@Override
	public synchronized int close(IBinder token) {
		if (owner != null && owner == token) {
			owner = null;
			searching = false;
		}
		return 0;
	}

	@Override
	public synchronized void setParameters(String params) {
		parameters = params;
	}

	@Override
	public synchronized String getParameters() {
		return parameters;
	}

	@Override
	public int getCardInfoList(List list) {
		return 0;
	}

	@Override
	public synchronized int getCardInfo(int index, PosCardInfo info) {
		info.mCardType = cardType;
		return cardType < 0 ? -1 : 0;
	}

	/** Reports a card already in the slot at once; otherwise waits for presentCard. */
	@Override
	public int detectCard(Bundle params, int time) {
		int present;
		synchronized (this) {
			if (owner == null) {
				return -1;
			}
			searching = true;
			present = cardType;
		}
		if (present >= 0) {
			presentCard(present);
		}
		return 0;
	}

	@Override
	public int switchCard(int type, Bundle params) {
		return 0;
	}

	@Override
	public int resetCard() {
		return 0;
	}

	@Override
	public synchronized int removeCard(Bundle options) {
		cardType = -1;
		return 0;
	}

	@Override
	public int transmitApduToCard(byte[] apduCommand, PosByteArray response, PosByteArray responseLen) {
		return -1;
	}

	@Override
	public int M1CardKeyAuth(int keyType, int block, byte[] key, byte[] uid) {
		return -1;
	}

	@Override
	public int M1CardReadBlock(int block, PosByteArray out) {
		return -1;
	}

	@Override
	public int M1CardWriteBlock(int block, byte[] value) {
		return -1;
	}

	@Override
	public int M1CardOperateBlock(int op, int block, int value, int target) {
		return -1;
	}

	@Override
	public int SidCardGetSidInfo(PosByteArray sidInfo) {
		return -1;
	}

	@Override
	public int SidCardTransmitCmd(byte[] cmd, PosByteArray output) {
		return -1;
	}
}
