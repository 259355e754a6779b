package stub.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadow of android.widget.TabHost (set in robolectric.properties) with no methods of its own, so
 * Android's TabHost code runs as on a device: Robolectric's default shadow adds each indicator
 * straight into the tab host, where they lie on top of each other and take no taps. It extends the
 * shadow of TabHost's parent views, as Robolectric requires.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
