/*
 * Tests for VpnStorage's reset helpers, profile directory paths and running-VPN detection. Before
 * each test, five NVRAM keys and five system properties are given non-empty values. state() then
 * joins them in a fixed order, so an assertion can show which values a reset cleared or changed.
 */
package com.android.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nvram.connect.NvramJNI;
import android.os.Environment;
import android.os.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnStorageTest {
	/**
	 * The order of both arrays fixes each value's position in the state() string.
	 */
	private static final String[] NV = {VpnStorage.VPN_DEVICE, VpnStorage.VPN_ENABLED, VpnStorage.VPN_ARG1,
			VpnStorage.VPN_IP, VpnStorage.VPN_ARG2};
	private static final String[] PROPERTIES = {VpnStorage.VPN_IPADDRESS, VpnStorage.VPN_DNS1, VpnStorage.VPN_DNS2,
			VpnStorage.VPN_GATEWAY, VpnStorage.VPN_CONNECTING};

	/**
	 * Every value starts non-empty, so a value that reads back empty was cleared by the code under
	 * test.
	 */
	@Before
	public void connected() {
		for (String key : NV) {
			NvramJNI.nvramSet(key, "set");
		}
		for (String key : PROPERTIES) {
			SystemProperties.set(key, "192.0.2.1");
		}
	}

	private static String state() {
		StringBuilder state = new StringBuilder();
		for (String key : NV) {
			state.append(NvramJNI.nvramGet(key)).append(',');
		}
		for (String key : PROPERTIES) {
			state.append(SystemProperties.get(key)).append(',');
		}
		return state.toString();
	}

	/**
	 * Creates the profile directory with an empty, zero-byte profile object file inside it, and
	 * returns the directory so tests can check it was deleted.
	 */
	private static File record(String name, boolean running) throws IOException {
		File dir = new File(VpnStorage.getProfileDir(name, running));
		dir.mkdirs();
		File file = new File(dir, VpnStorage.PROFILE_OBJ_FILE);
		new FileOutputStream(file).close();
		return dir;
	}

	@Test
	public void resetsClearTheirKeysAndPropertiesAndLeaveTheOthers() {
		// In the trace, VPN_DEVICE, VPN_IP, VPN_ARG2 and the first four properties are cleared.
		// VPN_ENABLED, VPN_ARG1 and VPN_CONNECTING keep their values.
		VpnStorage.resetVpnConnectStatus();
		assertEquals(",set,set,,,,,,,192.0.2.1,", state());
		// This reset also clears VPN_ARG1 and writes "0" to VPN_ENABLED. VPN_CONNECTING still
		// survives.
		VpnStorage.resetVpnStatus();
		assertEquals(",0,,,,,,,,192.0.2.1,", state());
	}

	@Test
	public void profilesLiveInTheDataDirectory() throws IOException {
		String root = Environment.getDataDirectory().getPath() + "/misc/vpn/profiles";
		assertEquals(root + "/home", VpnStorage.getProfileDir("home", false));
		// With running true the profile name is ignored and every caller gets the same "running"
		// directory.
		assertEquals(root + "/running", VpnStorage.getProfileDir("home", true));

		File home = record("home", false);
		File office = record("office", false);
		// Removal deletes only the named profile's directory.
		VpnStorage.removeProfileFromStorage("home", false);
		assertFalse(home.exists());
		assertTrue(office.exists());

		// The name is irrelevant for the running record, so an empty one is enough.
		File running = record("", true);
		VpnStorage.clearRunningVpn();
		assertFalse(running.exists());
		assertEquals("0", NvramJNI.nvramGet(VpnStorage.VPN_ENABLED));
		// Deletes the second profile created above.
		VpnStorage.removeProfileFromStorage("office", false);
	}

	@Test
	public void noRunningRecordOrNoKeyMeansNotRunning() throws IOException {
		assertFalse(VpnStorage.isRunningVpn("home"));
		assertFalse(VpnStorage.isRunningVpn(""));
		assertFalse(VpnStorage.isRunningVpn(null));
		// A record that holds no profile reads as none.
		record("", true);
		assertFalse(VpnStorage.isRunningVpn("home"));
		VpnStorage.clearRunningVpn();
	}
}
