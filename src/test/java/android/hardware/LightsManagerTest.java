/*
 * Registers a LightsService as the "lights" binder, builds a LightsManager, and reads back what
 * the service was asked to show. Which of the key backlight, headset and mute lights respond
 * depends on the hardware version in nvram key "89": with HW_GXV3275 set, only the key backlight
 * does; without it, only headset and mute do.
 */
package android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nvram.connect.NvramJNI;

import com.base.module.host.LightsService;
import com.base.module.hwversion.HWVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class LightsManagerTest {
	private final LightsService mService = new LightsService();
	private LightsManager mLights;

	@Before
	public void setUp() {
		// Registered first, so the manager built on the next line can find it.
		ShadowServiceManager.addBinderService("lights", ILightsManager.class, mService);
		mLights = new LightsManager();
	}

	private void assertSignal(int state, int colour, int shine) {
		// Starts the state, checks that the GXPSIGNAL request carries the returned index, colour
		// and shine and is on, then closes it so the next state starts with nothing shown.
		int index = mLights.startLedLight(state);
		LightsService.Request shown = mService.current(LightsManager.LIGHT_ID_GXPSIGNAL);
		assertEquals(index, shown.index);
		assertEquals(colour, shown.argb);
		assertEquals(shine, shown.shine);
		assertTrue(mService.isLightOn(LightsManager.LIGHT_ID_GXPSIGNAL));
		mLights.closeLight(index);
	}

	@Test
	public void eachLevelStateLightsTheSignalInItsColourAndShine() {
		assertSignal(LightsManager.NOTIFY_KEYAPP_EMERGENCIES_STATE, LightsManager.COLOR_GREEN, LightsManager.FLASHING_SPEED);
		assertSignal(LightsManager.NOTIFY_KEYAPP_PERSISTENT_STATE, LightsManager.COLOR_GREEN, LightsManager.KEEPING_SHOW);
		assertSignal(LightsManager.NOTIFY_KEYAPP_WAITING_STATE, LightsManager.COLOR_GREEN, LightsManager.FLASHING_SLOW);
		assertSignal(LightsManager.NOTIFY_APP_WAITING_STATE, LightsManager.COLOR_RED, LightsManager.FLASHING_SLOW);
		assertSignal(LightsManager.NOTIFY_SYSTEM_WARNING_STATE, LightsManager.COLOR_RED, LightsManager.KEEPING_SHOW);
		assertSignal(LightsManager.NOTIFY_SYSTEM_TURN_OFF_SCREEN_STATE, LightsManager.COLOR_YELLOW, LightsManager.KEEPING_SHOW);

		// 7 is no known state: -1 comes back and, after the last closeLight, nothing is shown.
		assertEquals(-1, mLights.startLedLight(7));
		assertNull(mService.current(LightsManager.LIGHT_ID_GXPSIGNAL));
	}

	@Test
	public void ledAndPlainLightCallsReachTheService() {
		// The level-and-timing form passes level 2 and the 1500 ms off time through unchanged.
		int index = mLights.startLedLight(2, LightsManager.COLOR_RED, 500, 1500);
		LightsService.Request led = mService.current(LightsManager.LIGHT_ID_GXPSIGNAL);
		assertEquals(index, led.index);
		assertEquals(2, led.level);
		assertEquals(1500, led.offMs);

		mLights.setLight(LightsManager.LIGHT_ID_WIFI, LightsManager.COLOR_GREEN, 0, 0);
		assertTrue(mService.isLightOn(LightsManager.LIGHT_ID_WIFI));
	}

	@Test
	public void theKeyBacklightBelongsToTheLargerModelOnly() {
		mLights.setKeyBackLightOn();
		assertNull(mService.current(LightsManager.LIGHT_ID_KEY_BACKLIGHT));
		assertFalse(mLights.isKeyBackLightOn());

		// With HW_GXV3275 stored, the same backlight calls now take effect.
		NvramJNI.nvramSet("89", HWVersion.HW_GXV3275);
		mLights.setKeyBackLightOn();
		assertTrue(mLights.isKeyBackLightOn());
		mLights.setKeyBackLightBrightness(0x80);
		// Brightness 0x80 goes into each of red, green and blue with full alpha, giving
		// 0xff808080.
		assertEquals(0xff808080, mService.current(LightsManager.LIGHT_ID_KEY_BACKLIGHT).argb);
		mLights.setKeyBackLightBrightness(300);
		// 300 lies above 0xff; the test expects full white rather than a wrapped value.
		assertEquals(LightsManager.COLOR_WHITE, mService.current(LightsManager.LIGHT_ID_KEY_BACKLIGHT).argb);
		mLights.setKeyBackLightOff();
		assertFalse(mLights.isKeyBackLightOn());

		mLights.setHeadsetLightOn();
		mLights.setMuteLightOn();
		// On this model, headset and mute calls change nothing.
		assertNull(mService.current(LightsManager.LIGHT_ID_KEY_HEADSET));
		assertFalse(mLights.isMuteLightOn());
	}

	@Test
	public void headsetAndMuteLightsBelongToTheDefaultModel() {
		mLights.setHeadsetLightOn();
		mLights.setMuteLightOn();
		assertTrue(mLights.isHeadsetLightOn());
		assertTrue(mLights.isMuteLightOn());
		// Headset and mute are separate: turning mute off leaves the headset light on.
		mLights.setMuteLightOff();
		assertTrue(mLights.isHeadsetLightOn());
		assertFalse(mLights.isMuteLightOn());
		mLights.setHeadsetLightOff();
		assertFalse(mLights.isHeadsetLightOn());
	}

	@Test
	public void withoutTheServiceConstructionOnlyLogs() {
		// With the service marked unavailable, the constructor must still return; the test passes
		// as long as it does not throw.
		ShadowServiceManager.setServiceAvailability("lights", false);
		new LightsManager();
	}
}
