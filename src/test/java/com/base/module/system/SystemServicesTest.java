/*
 * Registers fake binder services with ShadowServiceManager, or marks the names unavailable, and
 * checks what each manager then reads and forwards. GuiDisplay is a singleton that looks its
 * service up once, so its static instance is reset before each test; the other two managers are
 * created fresh in each test.
 */
package com.base.module.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.module.device.DevStateManager;
import com.base.module.device.IDevStateService;
import com.base.module.host.DevStateService;
import com.base.module.host.LanguageService;
import com.base.module.host.SystemManagerService;
import com.base.module.language.GuiDisplay;
import com.base.module.language.ILanguageManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** DevStateManager, GuiDisplay and SystemManager with their system services, and without them. */
@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {
	@Before
	public void newProcess() {
		// Without this reset, the instance and service lookup from an earlier test would be
		// reused.
		ReflectionHelpers.setStaticField(GuiDisplay.class, "mDisplay", null);
	}

	@Test
	public void devStateManagerReadsAndSetsTheDeviceState() {
		DevStateService service = new DevStateService();
		service.cameraOn = true;
		ShadowServiceManager.addBinderService("dev_state_service", IDevStateService.class, service);
		DevStateManager manager = new DevStateManager();

		assertTrue(manager.isCameraOn());
		assertFalse(manager.isPoeOn());
		manager.setEhsMode(DevStateManager.EHS_MODE_JABRA);
		manager.setHeadsetMode(DevStateManager.HEADSET_MODE_NOKIA);
		manager.setPCPortMode(2);
		// The fake records modes in call order, so index 0 is the EHS mode and index 1 the headset
		// mode.
		assertEquals(Integer.valueOf(DevStateManager.EHS_MODE_JABRA), service.modes.get(0));
		assertEquals(Integer.valueOf(DevStateManager.HEADSET_MODE_NOKIA), service.modes.get(1));
		assertEquals(Integer.valueOf(2), service.pcPortMode);
	}

	@Test
	public void guiDisplayReadsTheCurrentLanguagesTable() {
		LanguageService service = new LanguageService();
		// The fake serves one table per language and flag; entry 301 differs in each, and id 302
		// exists in none.
		service.put(Locale.getDefault().getLanguage(), false, 301, "Account ");
		service.put("de", false, 301, "Konto ");
		service.put("de", true, 301, "Leitung ");
		ShadowServiceManager.addBinderService("language_service", ILanguageManager.class, service);
		GuiDisplay display = GuiDisplay.instance();

		// With a context the default locale's table is used; an id missing from the table gives an
		// empty string.
		assertEquals("Account ", display.getValue(RuntimeEnvironment.getApplication(), 301));
		assertEquals("", display.getValue(null, 302));
		display.update(null, "de", false);
		assertEquals("Konto ", display.getValue(null, 301));
		// Changing only the flag to true selects the other German table; update(null) goes back to
		// the default locale.
		display.update(null, "de", true);
		assertEquals("Leitung ", display.getValue(null, 301));
		display.update(null);
		assertEquals("Account ", display.getValue(null, 301));
	}

	@Test
	public void withoutServicesTheManagersDoNothing() {
		for (String name : new String[] {"dev_state_service", "language_service", "system_manager"}) {
			ShadowServiceManager.setServiceAvailability(name, false);
		}
		DevStateManager devState = new DevStateManager();
		// Without services the getters return false or an empty string, and setters return without
		// effect or exception.
		assertFalse(devState.isCameraOn());
		devState.setEhsMode(1);
		GuiDisplay display = GuiDisplay.instance();
		display.update(null, "de", true);
		assertEquals("", display.getValue(null, 301));
		// restartProvision with no system_manager service must just return.
		new SystemManager().restartProvision();

		// The singleton looked its service up once, so a later registration is not seen.
		ShadowServiceManager.addBinderService("language_service", ILanguageManager.class, new LanguageService());
		ShadowServiceManager.setServiceAvailability("language_service", true);
		assertNull(ReflectionHelpers.getField(GuiDisplay.instance(), "mService"));
	}

	@Test
	public void systemManagerRestartsProvisioning() {
		SystemManagerService service = new SystemManagerService();
		ShadowServiceManager.addBinderService("system_manager", ISystemManager.class, service);
		SystemManager manager = new SystemManager();
		manager.restartProvision();
		manager.restartProvision();
		// Each restartProvision call reaches the service, so two calls count two.
		assertEquals(2, service.provisionRestarts);
	}
}
