/*
 * Exposes the SDK version number as a constant and through a getter.
 */
package com.base.module.sdk;

public class Version {
	public static final int SDK_VERSION = 6;	
	
	public static int getSdkVersion() {
		return SDK_VERSION;
	}
}
