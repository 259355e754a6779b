/*
 * Stand-in for the terminal's accessory service "com.pos.service.accessory" (beeper and LEDs):
 * counts the beeps asked for and keeps the LED flags and values it is given.
 */
package stub.pos;

import com.renletro.accessory2.PosAccessoryStub;

import java.util.HashMap;
import java.util.Map;

public class AccessoryService extends PosAccessoryStub {
	private int beeps;
	private int lastInterval;
	private final Map<Integer, Boolean> flags = new HashMap<Integer, Boolean>();
	private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

	public synchronized int getBeeps() {
		return beeps;
	}

	public synchronized int getLastInterval() {
		return lastInterval;
	}

	@Override
	public synchronized void setValue(int arg0, int arg1, int arg2) {
		values.put(arg0, arg1);
	}

	@Override
	public synchronized void setFlag(int arg0, boolean arg1) {
		flags.put(arg0, arg1);
	}

	/** The beeper: on, beeping count times, interval ms apart. */
	@Override
	public synchronized void setState(boolean on, int interval, int count) {
		if (on) {
			beeps += count;
			lastInterval = interval;
		}
	}

	@Override
	public String getModel() {
		return "1.0.0";
	}

	@Override
	public synchronized void configure(int arg0, int arg1, int arg2) {
		values.put(arg0, arg1);
	}
}
