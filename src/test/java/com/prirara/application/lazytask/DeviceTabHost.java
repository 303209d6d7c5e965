package com.prirara.application.lazytask;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up (robolectric.properties): Robolectric's own TabHost shadow puts each tab's label on
 * the host, outside its tab bar; these empty shadows let TabHost and TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

	/**
	 * TabSpec gets an empty shadow too, so its own methods run unshadowed.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
