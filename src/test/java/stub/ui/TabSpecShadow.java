package stub.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Shadow of android.widget.TabHost.TabSpec with no methods of its own (see TabHostShadow). */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
