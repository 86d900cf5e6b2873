/*
 * Tests LineObj's Parcel round trip, its signal light through a fake lights service,
 * connecting-time counting on the shadow clock, and the fallbacks of its name, number, diversion
 * and call-start-type getters.
 */
package com.base.module.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.ILightsManager;
import android.hardware.LightsManager;
import android.os.Parcel;
import android.os.SystemClock;

import com.base.module.host.LightsService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LineObjTest {
	/**
	 * Writes, rewinds and reads back through CREATOR, so each assert on the copy checks that the
	 * write and read orders match.
	 */
	private static LineObj roundTrip(LineObj line) {
		Parcel parcel = Parcel.obtain();
		line.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		LineObj copy = LineObj.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void aNewLightIsStartedBeforeTheOldOneCloses() {
		LightsService service = new LightsService();
		ShadowServiceManager.addBinderService("lights", ILightsManager.class, service);
		LineObj line = new LineObj();

		line.startLight(LightsManager.NOTIFY_APP_WAITING_STATE);
		// With one light already on, the fake shows the second request's green, and the line holds
		// that request's index.
		line.startLight(LightsManager.NOTIFY_KEYAPP_PERSISTENT_STATE);
		LightsService.Request shown = service.current(LightsManager.LIGHT_ID_GXPSIGNAL);
		assertEquals(LightsManager.COLOR_GREEN, shown.argb);
		assertEquals(shown.index, line.mLightIndex);

		line.closeLight();
		// Closing resets the index to 0 and withdraws the request, so nothing shows on that light.
		assertEquals(0, line.mLightIndex);
		assertNull(service.current(LightsManager.LIGHT_ID_GXPSIGNAL));
	}

	@Test
	public void aParcelRoundTripKeepsTheLineWithAndWithoutIcon() {
		LineObj line = new LineObj();
		line.mIsVideo = true;
		line.mIsAutoSendDTMF = true;
		line.mAccount = 3;
		line.mStartTimestamp = 1234567L;
		line.setCallerNumber("2001");
		// A null call log name must come back as null from the parcel.
		line.setLockCallLogName(null);
		line.setLineId(6);
		line.setPicShowUrl("http://pictures.invalid/1.png");

		LineObj copy = roundTrip(line);
		assertTrue(copy.isVideo() && copy.isAutoSendDTMF() && !copy.isOnMute());
		assertEquals(3, copy.getAccountNumber());
		assertEquals(1234567L, copy.getStartTimestamp());
		assertEquals("2001", copy.getCallerNumber());
		assertNull(copy.mCallLogName);
		assertEquals(6, copy.getLineId());
		assertEquals("http://pictures.invalid/1.png", copy.getPicShowUrl());
		// With no icon set, the copy's write-icon flag is false and it has no bitmap.
		assertFalse(copy.mHasWriteIcon);
		assertNull(copy.getCallerIcon());

		Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		line.setCallerIcon(icon);
		copy = roundTrip(line);
		// Setting an icon raises the flag on the line itself, and the copy gets the 4x3 blue
		// bitmap while the line id still reads 6.
		assertTrue(line.mHasWriteIcon && copy.mHasWriteIcon);
		assertEquals(4, copy.getCallerIcon().getWidth());
		assertEquals(Color.BLUE, copy.getCallerIcon().getPixel(1, 1));
		assertEquals(6, copy.getLineId());
	}

	@Test
	public void connectingTimeRoundsToTheNearestSecondWithTiesDown() {
		LineObj line = new LineObj();
		assertEquals(0, line.getConnectingTimeCount());
		line.startCallingTimeCheck();
		long started = line.mConnectingTimestamp;
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		// At 2500 ms, exactly halfway, the count is 2, so ties round down; at 2600 ms it rounds up
		// to 3.
		assertEquals(2, line.getConnectingTimeCount());
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		// A second start keeps the first timestamp rather than restarting the count.
		line.startCallingTimeCheck();
		assertEquals(started, line.mConnectingTimestamp);
		assertEquals(3, line.getConnectingTimeCount());
		// A timestamp 10 ms in the future gives 0, not a negative count.
		line.mConnectingTimestamp = SystemClock.elapsedRealtime() + 10;
		assertEquals(0, line.getConnectingTimeCount());
	}

	@Test
	public void namesAndNumbersFallBackToTheCallerNumber() {
		LineObj line = new LineObj();
		line.setCallerNumber("2001");
		assertEquals("2001", line.getCallerName());
		assertEquals("2001", line.getCallLogName());
		assertEquals("2001", line.getCallLogNumber());

		// Markup is stripped and the &amp; entity decoded, so the name reads Ann & Bob; the lock
		// setters then override the call log number and name.
		line.setCallerName("<b>Ann</b> &amp; Bob");
		line.setLockCallLogNumber("2002");
		line.setLockCallLogName("Carol");
		assertEquals("Ann & Bob", line.getCallerName());
		assertEquals("2002", line.getCallLogNumber());
		assertEquals("Carol", line.getCallLogName());
	}

	@Test
	public void diversionPrefersTheNameThenTheNumber() {
		LineObj line = new LineObj();
		assertNull(line.getDiversion());
		line.mdiversionReason = "busy";
		// Once a reason is set the text begins with via: even with neither number nor name; the
		// name wins when both are present.
		assertEquals("via: ", line.getDiversion());
		line.mdiversionNum = "3001";
		assertEquals("via: 3001", line.getDiversion());
		line.mdiversionName = "Desk";
		assertEquals("via: Desk", line.getDiversion());
	}

	@Test
	public void anUnconnectedTypeOneCallBecomesTypeThreeUntilReset() {
		LineObj line = new LineObj();
		line.mCallStartType = 1;
		line.mConnectingTimestamp = 5;
		assertEquals(1, line.getCallStartType());
		line.mConnectingTimestamp = 0;
		// Type 1 with a connecting timestamp of 0 reads as 3, and it stays 3 after the timestamp
		// goes back to 5, until restetCallStartType sets 0.
		assertEquals(3, line.getCallStartType());
		line.mConnectingTimestamp = 5;
		assertEquals(3, line.getCallStartType());
		line.restetCallStartType();
		assertEquals(0, line.getCallStartType());
	}
}
