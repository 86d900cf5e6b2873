/*
 * Checks that KeyValue survives a Parcel round trip and how its getters treat absent and null
 * entries.
 */
package com.base.module.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueTest {
	@Test
	public void aParcelRoundTripKeepsTheMap() {
		KeyValue value = new KeyValue(KeyValue.KEY_ACCOUNT_ID, 2);
		value.put(KeyValue.KEY_LINE, "line 1");
		value.put(KeyValue.KEY_NEW_CALL, true);
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Reading must start from position 0, or CREATOR would begin at the end of the written
		// data.
		parcel.setDataPosition(0);
		KeyValue copy = KeyValue.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(value.getMap(), copy.getMap());
		assertEquals(2, copy.get(KeyValue.KEY_ACCOUNT_ID));
	}

	@Test
	public void theDefaultStandsForAbsentAndNullValues() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Entries put into the map after construction are still seen, so KeyValue reads the very
		// map it was given.
		KeyValue value = new KeyValue(map);
		map.put(KeyValue.KEY_CALL_MODE, null);
		map.put(KeyValue.KEY_CURRENT_LINE, 3);

		assertEquals("video", value.get(KeyValue.KEY_CALL_MODE, "video"));
		assertEquals(-1, value.get(KeyValue.KEY_SWITCH_LINE, -1));
		assertEquals(3, value.get(KeyValue.KEY_CURRENT_LINE, -1));
		assertNull(value.get(KeyValue.KEY_SWITCH_LINE));
	}
}
