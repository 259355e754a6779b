/*
 * Stand-in for the terminal's security service "com.pos.service.security" (PIN pad). Keeps the
 * registered listeners and the keys typed; pressKeys types digits as the cardholder would, enter
 * sends the PIN block (ISO 9564 format 2: 2, length, digits, F padding) after a leading status
 * byte, cancel ends the entry with error 0x83 / 64524.
 */
package stub.pos;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.security.PosSecurityListener;
import com.renletro.security.PosSecurityStub;

import java.util.ArrayList;
import java.util.List;

public class SecurityService extends PosSecurityStub {
	private final List<PosSecurityListener> listeners = new ArrayList<PosSecurityListener>();
	private final StringBuilder typed = new StringBuilder();
	private boolean locked;
	private int counter;

	private synchronized List<PosSecurityListener> listeners() {
		return new ArrayList<PosSecurityListener>(listeners);
	}

	public void pressKeys(String digits) {
		for (char c : digits.toCharArray()) {
			synchronized (this) {
				typed.append(c);
			}
			for (PosSecurityListener l : listeners()) {
				try {
					l.onKeyboardInput(c - '0');
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void enter() {
		String pin;
		synchronized (this) {
			pin = typed.toString();
			typed.setLength(0);
		}
		StringBuilder hex = new StringBuilder("2").append(Integer.toHexString(pin.length())).append(pin);
		while (hex.length() < 16) {
			hex.append('F');
		}
		byte[] data = new byte[9];
		for (int i = 0; i < 8; i++) {
			data[i + 1] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		for (PosSecurityListener l : listeners()) {
			try {
				l.onPedPinBlockRet(0, data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancel() {
		synchronized (this) {
			typed.setLength(0);
		}
		for (PosSecurityListener l : listeners()) {
			try {
				l.onError(0x83, 64524);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void registerListener(PosSecurityListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized int updateCounter(int arg1, int arg2) {
		counter += arg1;
		return counter;
	}

	@Override
	public synchronized void setLockState(boolean enabled, IBinder token) {
		locked = enabled;
	}
}
