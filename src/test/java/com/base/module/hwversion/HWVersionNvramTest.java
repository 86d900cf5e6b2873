package com.base.module.hwversion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nvram.connect.NvramJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HWVersion reads the NV switches when it loads, so this runs in a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.base.module.hwversion")
public class HWVersionNvramTest {
	@Test
	public void onlyAnNvZeroSwitchesAFeatureOff() {
		NvramJNI.nvramSet("22036", "0");
		NvramJNI.nvramSet("22035", "1");
		NvramJNI.nvramSet("22037", "0");
		NvramJNI.nvramSet("22038", "no");

		assertFalse(HWVersion.isUsbSupport());
		assertTrue(HWVersion.isExtsdSupport());
		assertFalse(HWVersion.isBtSupport());
		assertTrue(HWVersion.isWifiSupport());
	}
}
