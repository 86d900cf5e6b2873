/*
 * Tests for GMIInstance's page commands, app and video launching, package and market queries, and
 * dialing. Each test gets a fresh GMIInstance on the application context, with the WebApp class as
 * the activity that carries page commands. Effects are read back from Robolectric's queue of
 * started intents. Installed apps come from ShadowPackageManager, and D-Bus peers are stubbed with
 * DbusJNI return handlers.
 */
package com.base.GMI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNIReturnMethod;
import android.gs.service.GsPhoneProxy;

import com.base.module.market.MarketDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GMIInstanceTest {
	/** The web app's own activity, which carries out the page commands. */
	public static class WebApp extends Activity {
	}

	/**
	 * ShadowPackageManager on the application's package manager lets tests add packages and intent
	 * filters that GMIInstance's queries will see.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager mPackages = shadowOf(mApp.getPackageManager());
	private GMIInstance mGmi;

	@Before
	public void setUp() {
		// Clears the cached phone proxy so a proxy built in an earlier test, with its stubbed bus,
		// is not reused.
		ReflectionHelpers.setStaticField(GsPhoneProxy.class, "mProxy", null);
		mGmi = new GMIInstance(mApp, WebApp.class);
		// Instance id 7 is later expected as the EXTRA_INSTANCE_ID of every page-command intent.
		mGmi.setInstanceID(7);
	}

	/**
	 * This helper is public and static because GMISystemTest reuses it. A null launcher installs a
	 * package with no launchable activity.
	 */
	public static void install(ShadowPackageManager packages, String packageName, String launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.1";
		info.versionCode = 21;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = "App " + packageName;
		packages.installPackage(info);
		if (launcher != null) {
			ComponentName component = new ComponentName(packageName, launcher);
			packages.addActivityIfNotPresent(component);
			// The anonymous subclass's initializer adds the LAUNCHER category, so the activity
			// matches MAIN/LAUNCHER lookups.
			packages.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_MAIN) {
				{
					addCategory(Intent.CATEGORY_LAUNCHER);
				}
			});
		}
	}

	private Intent started() {
		// Each call removes one intent from the started-activity queue and returns null once it is
		// empty.
		return shadowOf(mApp).getNextStartedActivity();
	}

	@Test
	public void pageCommandsStartTheWebAppsActivity() {
		mGmi.refresh();
		mGmi.historypage("now");
		mGmi.exit();
		mGmi.gotoURL("file:///sdcard/app/index.html");
		List<String> commands = new ArrayList<String>();
		// The loop drains the queue. Only gotoURL carries EXTRA_URL, so the other three commands
		// read back as "null".
		for (Intent intent; (intent = started()) != null;) {
			assertEquals(WebApp.class.getName(), intent.getComponent().getClassName());
			assertEquals(7, intent.getIntExtra(SimpleGMI.EXTRA_INSTANCE_ID, -1));
			commands.add(intent.getStringExtra(SimpleGMI.EXTRA_COMMAND) + " " + intent.getStringExtra(SimpleGMI.EXTRA_URL));
		}
		// The newest start comes first.
		assertEquals(List.of("gotoURL file:///sdcard/app/index.html", "exit null", "historypage null", "refresh null"), commands);
		assertEquals("6", mGmi.version());
	}

	@Test
	public void appsAndVideosAreLaunchedAndQueried() throws Exception {
		install(mPackages, "com.example.notes", "com.example.notes.Main");
		install(mPackages, "com.example.service", null);
		// The launch resolves the package's LAUNCHER activity and passes the argument string as
		// EXTRA_ARGS.
		mGmi.launchService("com.example.notes", "page=2");
		Intent launch = started();
		assertEquals("com.example.notes.Main", launch.getComponent().getClassName());
		assertEquals("page=2", launch.getStringExtra(SimpleGMI.EXTRA_ARGS));
		mGmi.openApplication("com.example.notes");
		assertEquals("com.example.notes.Main", started().getComponent().getClassName());
		// Neither a package without a launcher nor a missing package starts anything. If either
		// had, the queue would not be empty here.
		mGmi.openApplication("com.example.service");
		mGmi.launchService("com.example.missing", "");
		assertNull(started());

		// No activity handles video yet, so the launch returns -1.
		assertEquals(-1, SimpleGMI.instance().launchService(SimpleGMI.SERVICE_VIDEO, "/sdcard/a.mp4"));
		install(mPackages, "com.example.player", null);
		ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
		mPackages.addActivityIfNotPresent(player);
		IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
		video.addCategory(Intent.CATEGORY_DEFAULT);
		video.addDataScheme("file");
		video.addDataType("video/*");
		mPackages.addIntentFilterForActivity(player, video);
		mGmi.play("/sdcard/a.mp4", 5, 0, "done");
		Intent play = started();
		assertEquals("file:///sdcard/a.mp4", play.getDataString());
		assertEquals("video/*", play.getType());

		JSONObject info = new JSONObject(mGmi.queryAppInfoByPackageManager("com.example.notes"));
		assertEquals("success", info.getString("res"));
		// The label comes from nonLocalizedLabel, and the version fields come from the PackageInfo
		// set up by install().
		assertEquals("App com.example.notes 2.1 21", info.getString("label") + " " + info.getString("versionname") + " "
				+ info.getInt("versioncode"));
		assertEquals("error", new JSONObject(mGmi.queryAppInfoByPackageManager("com.example.missing")).getString("res"));
	}

	@Test
	public void theMarketIsReadThroughItsOwnClassWhenInstalled() throws Exception {
		// With the market package absent, both queries return null instead of JSON.
		assertNull(mGmi.queryAppInfoByMarketDB());
		assertNull(mGmi.queryAppInfoByMarketDBConditonPackagename("com.example.notes"));

		// Once the market package is installed, results come from MarketDatabase as an "apps"
		// array.
		install(mPackages, SimpleGMI.MARKET_PACKAGE, null);
		MarketDatabase.put("com.example.notes", "Notes", "2.1");
		MarketDatabase.put("com.example.chat", "Chat", "1.0");
		JSONObject all = new JSONObject(mGmi.queryAppInfoByMarketDB());
		assertEquals(2, all.getJSONArray("apps").length());
		JSONObject one = new JSONObject(mGmi.queryAppInfoByMarketDBConditonPackagename("com.example.chat"));
		assertEquals("Chat", one.getJSONArray("apps").getJSONObject(0).getString("name"));
	}

	@Test
	public void dialAsksForAnIdleLineAndCallsOnIt() {
		final List<String> calls = new ArrayList<String>();
		// Handlers on the "avs" bus name record what dial sends.
		DbusJNI phoneApp = new DbusJNI("com.grandstream.dbus.avs");
		phoneApp.setReturnMethodChildren(new DbusJNIReturnMethod() {
			public Object[] callBack(String name, Object[] args) {
				calls.add(name + Arrays.toString(args));
				return null;
			}
		});
		// No gsphone handler exists yet, so no line is obtained and nothing reaches avs.
		mGmi.dial(1, "2001", 1, 0, "X-Test: a", 0);
		assertTrue(calls.isEmpty());

		DbusJNI gsPhone = new DbusJNI("com.grandstream.dbus.gsphone");
		gsPhone.setReturnMethodChildren(new DbusJNIReturnMethod() {
			public Object[] callBack(String name, Object[] args) {
				return new Object[] {(Integer) args[0] == 1 ? 3 : -1};
			}
		});
		mGmi.dial(1, "2001", 1, 0, "X-Test: a", 0);
		mGmi.dial(2, "2002", 0, 0, null, 0);
		assertEquals(List.of(SimpleGMI.METHOD_DIAL + "[3, 1, 2001, 1, 0, X-Test: a]"), calls);
	}
}
