/*
 * End-to-end tests that drive GMISystem through bus method calls, the way the phone's web server
 * would. setUp resets the static singletons and installs Robolectric contacts and call-log
 * providers. It binds fake CallStatusService and SmsService instances to their intents and
 * constructs GMISystem, then idles the main looper so queued work finishes before tests run.
 * call() looks up the proxy's DbusJNI, sends a named method with arguments and returns the first
 * reply value. Most methods reply with a JSON string carrying "res" plus result fields such as id,
 * count or lists.
 */
package com.base.GMI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNIReturnMethod;
import android.dbus.connect.ShadowDbusJNI;
import android.gs.service.GsGMIProxy;
import android.gs.service.GsPhoneProxy;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.base.module.host.CallLogProvider;
import com.base.module.host.CallStatusService;
import com.base.module.host.ContactsProvider;
import com.base.module.host.SmsProvider;
import com.base.module.host.SmsService;
import com.base.module.phone.service.CallStatusManager;
import com.base.module.phone.service.LineObj;
import com.base.module.providers.sms.SmsManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The phone's web server calling the SDK: method calls on the bus to GsGMIProxy's connection. */
@RunWith(RobolectricTestRunner.class)
public class GMISystemTest {
	/**
	 * Export and import files are created here, and the folder is deleted after each test.
	 */
	@Rule
	public final TemporaryFolder mFolder = new TemporaryFolder();
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Kept as a field so a test can set line state directly and GMISystem then reads it back
	 * through the bound service.
	 */
	private final CallStatusService mCalls = new CallStatusService();

	@Before
	public void setUp() {
		// Clears the static proxy and manager singletons so nothing from an earlier test's bus or
		// bindings carries over.
		for (Class<?> singleton : new Class<?>[] {GsGMIProxy.class, GsPhoneProxy.class}) {
			ReflectionHelpers.setStaticField(singleton, "mProxy", null);
		}
		ReflectionHelpers.setStaticField(CallStatusManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(SmsManager.class, "mInstance", null);
		// Each provider is registered under the authority its content URIs use, so resolver calls
		// from GMISystem reach these fakes.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		// bindService with this action connects to mCalls; the SMS action below connects to a new
		// SmsService.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.base.module.phone.service.CallStatusService"), new ComponentName("phone", "calls"), mCalls);
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.base.module.providers.sms.SmsService"),
				new ComponentName("phone", "sms"), new SmsService(mApp));
		// No reference is kept; tests reach GMISystem only over the bus.
		new GMISystem(mApp);
		// Runs queued main-thread work, such as bound-service connection callbacks, before a test
		// calls any method.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object call(String method, Object... args) {
		// Reads the proxy's private bus object to learn the name that GMISystem's methods are
		// registered under.
		DbusJNI gmi = ReflectionHelpers.getField(GsGMIProxy.instance(), "mBus");
		return ShadowDbusJNI.call(ShadowDbusJNI.nameOf(gmi), method, args)[0];
	}

	/**
	 * The reply is cast to String, so only methods that answer with JSON text can go through this
	 * helper.
	 */
	private static JSONObject json(String method, Object... args) throws Exception {
		return new JSONObject((String) call(method, args));
	}

	@Test
	public void callsReachThePhoneAndTheLines() throws Exception {
		final List<Object> dialled = new ArrayList<Object>();
		new DbusJNI("com.grandstream.dbus.gsphone").setReturnMethodChildren(new DbusJNIReturnMethod() {
			public Object[] callBack(String name, Object[] args) {
				return new Object[] {4};
			}
		});
		new DbusJNI("com.grandstream.dbus.avs").setReturnMethodChildren(new DbusJNIReturnMethod() {
			public Object[] callBack(String name, Object[] args) {
				dialled.add(args[0] + " " + args[2]);
				return null;
			}
		});
		assertEquals("success", json("originateCall", 1, 0, 0, "2001", "").getString("res"));
		assertEquals(List.of("4 2001"), dialled);

		LineObj line = new LineObj();
		// State 3 is read back as the "status" field, unchanged.
		line.mState = 3;
		mCalls.setLine(4, line);
		assertEquals(3, json("getLineStatus", 4).getInt("status"));
		// endCall answers with the plain string "0" instead of JSON, and the line's status then
		// reads 0.
		assertEquals("0", call("endCall", 4));
		assertEquals(0, json("getLineStatus", 4).getInt("status"));
	}

	@Test
	public void groupsAndContactsLiveInTheContactsProvider() throws Exception {
		// Arguments use "id::title". An empty id creates a group and returns its new id, while an
		// existing id renames that group.
		String family = json("setGroup", "::Family").getString("id");
		json("setGroup", "::Work");
		assertEquals(2, json("getGroupCount").getInt("count"));
		assertEquals("success", json("setGroup", family + "::Friends").getString("res"));
		String ann = json("setContact", "::Ann::" + family + "::300::100::::::ann@example.org").getString("id");
		json("setContact", "::Bob::::200::::::::");
		assertEquals(2, json("getContactCount").getInt("count"));

		// After the rename, the group is titled Friends and holds one member, Ann.
		JSONObject friends = json("getGroup", family).getJSONArray("groups").getJSONObject(0);
		assertEquals("Friends 1", friends.getString("title") + " " + friends.getInt("count"));
		// Arguments are id, group and name filter. "An" finds Ann, and empty arguments match all
		// contacts.
		JSONObject found = json("getContact", "", "", "An").getJSONArray("contacts").getJSONObject(0);
		assertEquals("Ann [\"" + family + "\"] ann@example.org", found.getString("name") + " " + found.getJSONArray("group")
				+ " " + found.getJSONArray("email").getJSONObject(0).getString("address"));
		JSONArray phones = found.getJSONArray("phone");
		assertEquals("3:300 1:100", phones.getJSONObject(0).getString("type") + ":" + phones.getJSONObject(0).getString("number")
				+ " " + phones.getJSONObject(1).getString("type") + ":" + phones.getJSONObject(1).getString("number"));
		assertEquals(1, json("getContact", "", family, "").getJSONArray("contacts").length());
		assertEquals(2, json("getContact", "", "", "").getJSONArray("contacts").length());

		// The update leaves out the group and the second phone, and afterwards Anna has zero
		// groups and one phone. Fields left out are cleared, not kept.
		json("setContact", ann + "::Anna::::301::::::::");
		JSONObject anna = json("getContact", ann, "", "").getJSONArray("contacts").getJSONObject(0);
		assertEquals("Anna 0 1", anna.getString("name") + " " + anna.getJSONArray("group").length() + " "
				+ anna.getJSONArray("phone").length());
		json("setContact", ann + "::Anna::" + family + "::301::::::::");
		// moveToDefault drops the contact's group membership; the group still exists but lists no
		// contacts.
		assertEquals("success", json("moveToDefault", ann).getString("res"));
		assertEquals(0, json("getContact", "", family, "").getJSONArray("contacts").length());
		json("setContact", ann + "::Anna::" + family + "::301::::::::");
		// clearGroup empties the group without removing it, so its count reads 0.
		assertEquals("success", json("clearGroup", family).getString("res"));
		assertEquals(0, json("getGroup", family).getJSONArray("groups").getJSONObject(0).getInt("count"));
		assertEquals("success", json("removeContact", ann).getString("res"));
		assertEquals("success", json("removeGroup", family).getString("res"));
		// Work and Bob are what remain.
		assertEquals(1, json("getGroupCount").getInt("count"));
		assertEquals(1, json("getContactCount").getInt("count"));
		// An empty id is rejected with res "error".
		assertEquals("error", json("removeGroup", "").getString("res"));
		assertEquals("error", json("removeContact", "").getString("res"));
	}

	@Test
	public void everyContactIsListedAndAnUpdateKeepsItsPhoto() throws Exception {
		// A contact with only a phone number is still created, listed and exported.
		String nameless = json("setContact", "::::::4441::::::::").getString("id");
		String quinn = json("setContact", "::Quinn::::5000::::::::").getString("id");
		// Adds a photo row straight through the provider, outside GMISystem.
		ContactsProvider.addData(mApp.getContentResolver(), Long.parseLong(quinn), Photo.CONTENT_ITEM_TYPE, Photo.PHOTO,
				new byte[] {1});
		assertEquals("4441", json("getContact", nameless, "", "").getJSONArray("contacts").getJSONObject(0)
				.getJSONArray("phone").getJSONObject(0).getString("number"));
		assertEquals(2, json("getContact", "", "", "").getJSONArray("contacts").length());
		assertEquals(2, json("exportPhonebook", mFolder.newFile("book.vcf").getPath()).getInt("count"));

		// After a name and phone update, PHOTO_ID is still set, so the update keeps the photo row.
		assertEquals("success", json("setContact", quinn + "::Quinn Roe::::5001::::::::").getString("res"));
		Cursor photo = mApp.getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts.PHOTO_ID},
				Contacts._ID + "=?", new String[] {quinn}, null);
		assertTrue(photo.moveToFirst() && !photo.isNull(0));
		photo.close();
		ContentValues deleted = new ContentValues();
		deleted.put(RawContacts.DELETED, 1);
		// Flags the raw contact as deleted; setContact on that id then fails.
		mApp.getContentResolver().update(RawContacts.CONTENT_URI, deleted, RawContacts._ID + "=?", new String[] {nameless});
		assertEquals("error", json("setContact", nameless + "::Nell::::4441::::::::").getString("res"));
	}

	@Test
	public void thePhonebookIsExportedImportedAndDownloaded() throws Exception {
		json("setContact", "::Ann::::300::100::::::");
		File book = mFolder.newFile("book.vcf");
		assertEquals(1, json("exportPhonebook", book.getPath()).getInt("count"));
		String vcard = new String(Files.readAllBytes(book.toPath()));
		// The work and home phone types are exported as TEL;TYPE=work and TEL;TYPE=home.
		assertTrue(vcard, vcard.contains("FN:Ann") && vcard.contains("TEL;TYPE=work:300") && vcard.contains("TEL;TYPE=home:100"));

		// Importing the exported file adds a second Ann instead of merging, which is why three
		// contacts are counted later.
		assertEquals(1, json("importPhonebook", book.getPath()).getInt("count"));
		// Port 0 lets the OS pick a free loopback port. The handler serves one vCard whose
		// TYPE=cell phone reads back as type 2.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/book.vcf", exchange -> {
			byte[] body = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Carl\r\nTEL;TYPE=cell:500\r\nEND:VCARD\r\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/book.vcf";
			assertEquals(1, json("downloadPhonebook", url).getInt("count"));
		} finally {
			server.stop(0);
		}
		JSONArray contacts = json("getContact", "", "", "").getJSONArray("contacts");
		assertEquals(3, contacts.length());
		JSONObject carl = contacts.getJSONObject(2).getJSONArray("phone").getJSONObject(0);
		assertEquals("Carl 2 500", contacts.getJSONObject(2).getString("name") + " " + carl.getString("type") + " "
				+ carl.getString("number"));
		// An unreachable port and a string that is not a URL both give "error".
		assertEquals("error", json("downloadPhonebook", "http://127.0.0.1:1/none.vcf").getString("res"));
		assertEquals("error", json("downloadPhonebook", "no url").getString("res"));
		// No file starting with "phonebook" stays in the cache directory after the downloads,
		// whether they succeeded or failed.
		assertEquals(0, mApp.getCacheDir().list((dir, name) -> name.startsWith("phonebook")).length);

		File cards = mFolder.newFile("cards.vcf");
		// Two version 2.1 cards, one with only FN and one with only N, are both imported. The
		// N-only name is then searchable as Rita.
		Files.write(cards.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Nora\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Rita;;;;\r\nEND:VCARD\r\n").getBytes());
		assertEquals(2, json("importPhonebook", cards.getPath()).getInt("count"));
		assertEquals(1, json("getContact", "", "", "Rita").getJSONArray("contacts").length());
	}

	@Test
	public void messagesAreSentSavedReadAndExported() throws Exception {
		// The SMS provider is registered only in this test; the last test relies on its absence.
		Robolectric.setupContentProvider(SmsProvider.class, SmsManager.AUTHORITIES);
		String sent = json("setNewMessage", "2001", "", "hello", 0).getString("id");
		// The last argument 1 saves a draft, which reads back with type 3, while 0 sends the
		// message.
		String draft = json("setNewMessage", "2002", "1", "later", 1).getString("id");
		JSONArray all = json("getMessage", -1).getJSONArray("messages");
		assertEquals(2, all.length());
		assertEquals("2002 3", all.getJSONObject(1).getString("address") + " " + all.getJSONObject(1).getString("type"));
		assertEquals("hello", json("getMessage", Integer.valueOf(sent)).getJSONArray("messages").getJSONObject(0).getString("body"));

		assertEquals("success", json("sendDraftMessage", draft).getString("res"));
		// A second send of the same draft id fails.
		assertEquals("error", json("sendDraftMessage", draft).getString("res"));
		assertEquals(1, json("removeMessage", sent, SmsService.REMOVE_BY_ID).getInt("count"));
		// An empty address is rejected.
		assertEquals("error", json("setNewMessage", "", "0", "x", 0).getString("res"));
		File file = mFolder.newFile("messages.csv");
		// Only the draft is left, so one message is saved. The file has two lines, and the second
		// holds the address in quotes.
		assertEquals(1, json("saveMessage", file.getPath()).getInt("count"));
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).contains("\"2002\""));
	}

	@Test
	public void callHistoryIsReadByTypeRemovedAndExported() throws Exception {
		// Types 1, 2 and 3 follow CallLog's incoming, outgoing and missed codes.
		String[][] calls = {{"2001", "Ann", "1"}, {"2002", "Bob", "2"}, {"2003", "", "3"}, {"2001", "Ann", "3"}};
		for (String[] entry : calls) {
			ContentValues values = new ContentValues();
			values.put(Calls.NUMBER, entry[0]);
			values.put(Calls.CACHED_NAME, entry[1]);
			values.put(Calls.TYPE, entry[2]);
			mApp.getContentResolver().insert(Calls.CONTENT_URI, values);
		}
		// getLastCall(n) reads type n + 1. n = 0 gives the incoming 2001, 1 gives Bob's outgoing
		// call and 2 gives the two missed calls.
		assertEquals("2001", json("getLastCall", 0).getJSONArray("calls").getJSONObject(0).getString("number"));
		assertEquals("Bob", json("getLastCall", 1).getJSONArray("calls").getJSONObject(0).getString("name"));
		assertEquals(2, json("getLastCall", 2).getJSONArray("calls").length());
		// The removal matches by cached name and type, so only Ann's missed call goes, and Carl,
		// who has no calls, gives "error".
		assertEquals(1, json("removeCall", "Ann", 3).getInt("count"));
		assertEquals(1, json("getLastCall", 2).getJSONArray("calls").length());
		assertEquals("error", json("removeCall", "Carl", 1).getString("res"));
		File file = mFolder.newFile("calls.csv");
		// Three of the four entries remain to be saved.
		assertEquals(3, json("saveCallhistory", file.getPath()).getInt("count"));
	}

	@Test
	public void appsAndTimeZones() throws Exception {
		GMIInstanceTest.install(shadowOf(mApp.getPackageManager()), "com.example.notes", "com.example.notes.Main");
		// launchService succeeds for a package with a launcher and fails for one that is not
		// installed.
		assertEquals("success", json("launchService", "com.example.notes", "x").getString("res"));
		assertEquals("error", json("launchService", "com.example.none", "x").getString("res"));
		JSONArray zones = json("getTimeZoneList").getJSONArray("timezones");
		boolean berlin = false;
		for (int i = 0; i < zones.length(); i++) {
			// org.json escapes "/" as "\/", so the expected JSON text must do so too. Berlin is
			// listed with its standard offset.
			berlin |= zones.getJSONObject(i).toString().equals("{\"id\":\"Europe\\/Berlin\",\"offset\":\"GMT+01:00\"}");
		}
		assertTrue(berlin);
	}

	@Test
	public void unknownMethodsWrongTypesAndFailuresComeBackAsErrors() throws Exception {
		assertEquals("no method", json("noSuchMethod").getString("msg"));
		// A wrong argument type, a string instead of a number, also reads as "no method", so
		// methods are matched by argument types as well as by name.
		assertEquals("no method", json("getLineStatus", "4").getString("msg"));
		// Without the SMS provider the message query fails inside the method.
		JSONObject failed = json("getMessage", -1);
		// A failure inside a method comes back as res "error" with a "msg" field, instead of an
		// exception on the bus.
		assertEquals("error", failed.getString("res"));
		assertTrue(failed.has("msg"));
	}
}
