/*
 * Checks the replies WebServiceAdaptor gives to empty or malformed requests, and how getLastCall
 * picks calls by type. Each test registers the provider it needs under its authority, so the
 * adaptor's resolver queries reach it. The adaptor replies with JSON text. The msg helper flattens
 * each reply so that a whole error can be compared as one string.
 */
package com.base.GMI;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.CallLog.Calls;

import com.base.module.host.CallLogProvider;
import com.base.module.host.ContactsProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The adaptor's own rules on the requests it turns into GMI calls. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceAdaptorTest {
	/**
	 * A fresh adaptor is built for each test method, on the Robolectric application, so no state
	 * carries over between tests.
	 */
	private final WebServiceAdaptor mAdaptor = new WebServiceAdaptor(RuntimeEnvironment.getApplication());

	/**
	 * Joins "res" with "msg" when present. For example, {"res":"error","msg":"ID is empty"}
	 * becomes "error ID is empty", and a reply without "msg" gives just its "res".
	 */
	private static String msg(String reply) throws Exception {
		JSONObject json = new JSONObject(reply);
		return json.getString("res") + (json.has("msg") ? " " + json.getString("msg") : "");
	}

	@Test
	public void emptyAndWronglyFormattedRequestsAreRefused() throws Exception {
		// Group and contact requests resolve against the com.android.contacts authority, so
		// ContactsProvider must be registered before the first call.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		assertEquals("error group information is empty", msg(mAdaptor.setGroup("")));
		// A group string with three "::"-separated fields is refused, while the two-field form
		// "::Zero" further down is accepted.
		assertEquals("error wrong format", msg(mAdaptor.setGroup("a::b::c")));
		assertEquals("error contact information is empty", msg(mAdaptor.setContact("")));
		assertEquals("error wrong format", msg(mAdaptor.setContact("::Ann::1")));
		assertEquals("error wrong format", msg(mAdaptor.setContact("::::::::::::::")));
		assertEquals("error ID is empty", msg(mAdaptor.clearGroup("")));
		assertEquals("error ID is empty", msg(mAdaptor.moveToDefault("")));
		assertEquals("error remove group failed", msg(mAdaptor.removeGroup("0")));
		assertEquals("error send message failed", msg(mAdaptor.sendDraftMessage("")));
		assertEquals("error remove message failed", msg(mAdaptor.removeMessage("x1", 0)));
		// A null number is caught as an argument error before any message is built.
		assertEquals("error number argument error", msg(mAdaptor.setNewMessage(null, "0", "x", 0)));
		assertEquals("error empty", msg(mAdaptor.saveMessage("")));
		assertEquals("error empty", msg(mAdaptor.saveCallhistory(null)));
		assertEquals("error empty", msg(mAdaptor.exportPhonebook("")));
		assertEquals("error empty", msg(mAdaptor.importPhonebook("")));
		assertEquals("error empty", msg(mAdaptor.downloadPhonebook("")));

		// Group "0" stays, though it exists.
		mAdaptor.setGroup("::Zero");
		assertEquals("error remove group failed", msg(mAdaptor.removeGroup("0")));
	}

	@Test
	public void lastCallsMapTheTypesToIncomingOutgoingAndMissed() throws Exception {
		// getLastCall reads the call_log authority, so CallLogProvider is registered there first.
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		for (int type : new int[] {Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE}) {
			ContentValues values = new ContentValues();
			// Each number is "200" followed by the type constant, so the reply shows which type it
			// came from: incoming 1 gives "2001", outgoing 2 gives "2002", missed 3 gives "2003".
			values.put(Calls.NUMBER, "200" + type);
			values.put(Calls.TYPE, type);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
		}
		List<String> numbers = new ArrayList<String>();
		// Adaptor types 0 to 3 are queried, and only the first call of each reply is read.
		for (int type = 0; type < 4; type++) {
			numbers.add(new JSONObject(mAdaptor.getLastCall(type)).getJSONArray("calls").getJSONObject(0).getString("number"));
		}
		// Types 0, 1 and 2 select incoming, outgoing and missed. Type 3 also yields "2003", the
		// missed call, which is also the last one inserted.
		assertEquals(List.of("2001", "2002", "2003", "2003"), numbers);
	}
}
