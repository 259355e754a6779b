package stub.pos;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Shadow of android.os.ServiceManager (set in robolectric.properties, so the app's start and every
 * test have it before the application is created): the terminal's "com.pos.service.*" names answer
 * with the stand-ins in stubs/stub/pos, all other names as Robolectric's own shadow does.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class PosServiceManagerShadow extends ShadowServiceManager {

	@Implementation
	protected static IBinder getService(String name) {
		IBinder binder = PosServices.get(name);
		return binder != null ? binder : ShadowServiceManager.getService(name);
	}

	@Implementation
	protected static IBinder checkService(String name) {
		IBinder binder = PosServices.get(name);
		return binder != null ? binder : ShadowServiceManager.checkService(name);
	}
}
