/*
 * Pins the value Version.getSdkVersion returns to 6.
 */
package com.base.module.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {
	@Test
	public void theSdkVersionIsSix() {
		assertEquals(6, Version.getSdkVersion());
	}
}
