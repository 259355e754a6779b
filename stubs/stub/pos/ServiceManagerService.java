/*
 * Stand-in for the terminal's service manager "com.pos.service.servicemanager": reports the
 * terminal's services as up, which they are once this registry answers.
 */
package stub.pos;

import com.renletro.servicemanager.PosServiceManagerStub;

public class ServiceManagerService extends PosServiceManagerStub {
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean checkFeature(String feature) {
		return PosServices.get(feature) != null;
	}

	@Override
	public boolean isOpen() {
		return PosServices.get("com.pos.service.emvcore") != null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public boolean isRunning() {
		return true;
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}
}
