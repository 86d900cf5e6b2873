/*
 * Drives HWVersion's model lookup, OEM checks and feature switches by writing NV values through
 * NvramJNI and overriding system properties, then reading the static getters back. The feature
 * properties are read on each call, since an override between two asserts changes the next answer.
 */
package com.base.module.hwversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nvram.connect.NvramJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class HWVersionTest {
	@Test
	public void theHardwareValueWinsOverTheBaseModelAndTheProperty() {
		// The model name sits inside other text, so a match within the value is enough, and it
		// beats the base model set on the next line.
		NvramJNI.nvramSet("89", "HW " + HWVersion.HW_GXV3275 + " rev2");
		NvramJNI.nvramSet(":base_model", HWVersion.HW_GXV3240);
		assertEquals(HWVersion.HW_GXV3275, HWVersion.getHWVersion());
	}

	@Test
	public void theBaseModelThenThePropertyDecide() {
		NvramJNI.nvramSet(":base_model", HWVersion.HW_GXV3275);
		assertEquals(HWVersion.HW_GXV3275, HWVersion.getHWVersion());

		NvramJNI.nvramSet(":base_model", "other");
		ShadowSystemProperties.override("ro.product.hwversion", HWVersion.HW_GXV3275);
		// Without a hardware value the property is not read.
		assertEquals(HWVersion.HW_GXV3240, HWVersion.getHWVersion());
		// A non-empty NV 89 value that names no model hands the choice to the property; cleared to
		// empty, the default HW_GXV3240 returns.
		NvramJNI.nvramSet("89", "other");
		assertEquals(HWVersion.HW_GXV3275, HWVersion.getHWVersion());
		NvramJNI.nvramSet("89", "");
		assertEquals(HWVersion.HW_GXV3240, HWVersion.getHWVersion());
	}

	@Test
	public void oemIdAndCountrySecure() {
		assertEquals("", HWVersion.getOEMId());
		assertFalse(HWVersion.isCountrySecureOEM());
		// The id 410 comes back as given but is not country-secure; of these values only 41 is.
		NvramJNI.nvramSet(":oem_id", "410");
		assertEquals("410", HWVersion.getOEMId());
		assertFalse(HWVersion.isCountrySecureOEM());
		NvramJNI.nvramSet(":oem_id", "41");
		assertTrue(HWVersion.isCountrySecureOEM());
	}

	@Test
	public void propertiesSwitchFeaturesOffInPairs() {
		assertTrue(HWVersion.isWifiSupport() && HWVersion.isBtSupport());
		assertTrue(HWVersion.isUsbSupport() && HWVersion.isExtsdSupport());

		// Each property turns off only its own pair: the Wi-Fi/Bluetooth one leaves USB on, and
		// setting it back to 1 turns the pair on again.
		ShadowSystemProperties.override("ro.product.wifibtsupport", "0");
		assertFalse(HWVersion.isWifiSupport());
		assertFalse(HWVersion.isBtSupport());
		assertTrue(HWVersion.isUsbSupport());

		ShadowSystemProperties.override("ro.product.wifibtsupport", "1");
		ShadowSystemProperties.override("ro.product.usbsdsupport", "0");
		assertTrue(HWVersion.isWifiSupport());
		assertFalse(HWVersion.isUsbSupport());
		assertFalse(HWVersion.isExtsdSupport());
	}
}
