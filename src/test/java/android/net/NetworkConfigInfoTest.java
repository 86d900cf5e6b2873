/*
 * toString picks its form by flag: 1 prints the address settings, with null for an unset gateway
 * and DNS, while the default and 2 print the type, type id and device.
 */
package android.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetworkConfigInfoTest {
	@Test
	public void theFlagPicksTheFormOfToString() {
		NetworkConfigInfo info = new NetworkConfigInfo();
		info.setType("ethernet");
		info.setTypeId("0");
		info.setDev("eth0");
		info.setMac("00:0b:82:01:02:03");
		info.setIP("192.0.2.10");
		info.setMask("255.255.255.0");
		info.setVpnGw("198.51.100.1");
		assertEquals("network env values: type:ethernet typeId:0 dev:eth0", info.toString());

		info.setFlag(1);
		assertEquals("network config info: mac:00:0b:82:01:02:03 IP:192.0.2.10 Gateway:null DNS1:null"
				+ " DNS2:null netmask:255.255.255.0 vpn:null", info.toString());
		info.setFlag(2);
		assertEquals("network env values: type:ethernet typeId:0 dev:eth0", info.toString());
	}
}
