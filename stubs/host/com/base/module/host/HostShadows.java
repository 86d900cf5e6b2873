/*
 * Part of the host (Robolectric): resets the static state of the stand-ins after each test, as
 * Robolectric does for its own shadows. The shadows themselves are listed in
 * robolectric.properties.
 */
package com.base.module.host;

import android.dbus.connect.ShadowDbusExtJNI;
import android.dbus.connect.ShadowDbusJNI;
import android.nvram.connect.ShadowNvramJNI;

import com.base.module.market.MarketDatabase;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class HostShadows implements ShadowProvider {
	@Override
	public void reset(ClassTracker classTracker) {
		ShadowNvramJNI.reset();
		ShadowDbusJNI.reset();
		ShadowDbusExtJNI.reset();
		MarketDatabase.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
