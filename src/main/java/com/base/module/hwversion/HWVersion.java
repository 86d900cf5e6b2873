/*
 * Reports the hardware model and which optional features are enabled, reading NVRAM through
 * NvramJNI and Android system properties. getHWVersion checks the hardware NVRAM entry, then the
 * base-model entry, then a property, testing HW_GXV3240 before HW_GXV3275 at each step and
 * defaulting to HW_GXV3240. Each feature check returns false if its property or its NVRAM value is
 * "0". The four feature NVRAM values are read once when the class loads, while properties are read
 * on every call.
 */
package com.base.module.hwversion;

import android.nvram.connect.NvramJNI;
import android.os.SystemProperties;

public final class HWVersion{
	
	public static final String HW_GXV3240 = "GXV3240";
	public static final String HW_GXV3275 = "GXV3275";
	private static final String hwversionPvalue = "89";
	private static final String baseModelPvalue = ":base_model";
	private static final String usbNvram = "22036";
	private static final String extsdNvram = "22035";
	private static final String btNvram = "22037";
	private static final String wifiNvram = "22038";
	private static final String usbVal = NvramJNI.nvramGet(usbNvram);
	private static final String extsdVal = NvramJNI.nvramGet(extsdNvram);
	private static final String btVal = NvramJNI.nvramGet(btNvram);
	private static final String wifiVal = NvramJNI.nvramGet(wifiNvram);
	/**
	 * Only an exact "0" marks the feature unsupported; a null read or any other value leaves it
	 * enabled.
	 */
	private static final boolean usbNvNotSupport = usbVal != null && usbVal.equals("0");
	private static final boolean extsdNvNotSupport = extsdVal != null && extsdVal.equals("0");
	private static final boolean wifiNvNotSupport = wifiVal != null && wifiVal.equals("0");
	private static final boolean btNvNotSupport = btVal != null && btVal.equals("0");
	private static final String oemidPvalue = ":oem_id";

	/**
	 * NVRAM is read again on each call, with nothing cached. Example: with a null hardware entry
	 * and a base model containing the HW_GXV3275 text, the result is HW_GXV3275.
	 */
	public static String getHWVersion(){
		String hardware = NvramJNI.nvramGet(hwversionPvalue);
		String basemodel = NvramJNI.nvramGet(baseModelPvalue);
		if(hardware != null && hardware.contains(HW_GXV3240)) return HW_GXV3240;
		if(hardware != null && hardware.contains(HW_GXV3275)) return HW_GXV3275;
		if(basemodel != null && basemodel.contains(HW_GXV3240)) return HW_GXV3240;
		if(basemodel != null && basemodel.contains(HW_GXV3275)) return HW_GXV3275;
		String hwProp = SystemProperties.get("ro.product.hwversion");
		// The property is consulted only when the hardware NVRAM entry is non-null and non-empty.
		// Otherwise the method goes straight to the HW_GXV3240 default.
		if (hwProp != null && hardware != null && !hardware.equals("")){
		   if (hwProp.contains(HW_GXV3240))return HW_GXV3240;
		   if (hwProp.contains(HW_GXV3275))return HW_GXV3275;
		}
		return HW_GXV3240;
	}

	public static String getOEMId(){
		String oemid = NvramJNI.nvramGet(oemidPvalue);
		if(oemid == null) return "";
		return oemid;
	}
	
	public static boolean isCountrySecureOEM(){
		// Reads the same NVRAM entry as getOEMId; calling equals on the literal makes a null read
		// give false.
		return "41".equals(NvramJNI.nvramGet(oemidPvalue));
	}

	//either the property or the NV value can disable the feature.
	public static boolean isWifiSupport(){
		String wifiSupport = SystemProperties.get("ro.product.wifibtsupport");//硬件是否支持
		if (wifiSupport != null && wifiSupport.equals("0")) return false;
		if(wifiNvNotSupport) return false;
		return true;
	}

	public static boolean isBtSupport(){
		// This property is shared with isWifiSupport, so "0" disables both, while their NVRAM
		// switches stay separate.
		String wifiSupport = SystemProperties.get("ro.product.wifibtsupport");//与wifi同一个属性不需另作修改
		if (wifiSupport != null && wifiSupport.equals("0")) return false;
		if(btNvNotSupport) return false;
		return true;
	}

	public static boolean isUsbSupport(){
		String usbSupport = SystemProperties.get("ro.product.usbsdsupport");//硬件是否支持
		if (usbSupport != null && usbSupport.equals("0")) return false;
		if (usbNvNotSupport) return false;
		return true;
	}

	public static boolean isExtsdSupport(){
		// This property is shared with isUsbSupport, so "0" disables both; each still has its own
		// NVRAM switch.
		String usbSupport = SystemProperties.get("ro.product.usbsdsupport");//与usb同一个属性，不需另作修改
		if (usbSupport != null && usbSupport.equals("0")) return false;
		if (extsdNvNotSupport) return false;
		return true;
	}

}
