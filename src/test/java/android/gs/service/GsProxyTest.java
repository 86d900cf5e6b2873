/*
 * Checks the six Gs proxies over the shadowed bus. Signals a proxy sends reach every other
 * connection, but only when the main looper is idled; callbacks added to a proxy receive bus
 * signals, optionally filtered by interface or path, until they are removed. Method calls go
 * synchronously to the return method of the connection they name, and ShadowDbusJNI.call reaches a
 * proxy's own return method through its connection's bus name.
 */
package android.gs.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNICallBack;
import android.dbus.connect.DbusJNIReturnMethod;
import android.dbus.connect.ShadowDbusJNI;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GsProxyTest {
	private final List<String> mReceived = new ArrayList<String>();
	private final DbusJNICallBack mRecorder = new DbusJNICallBack() {
		@Override
		public void callBack(String sig, Object[] array) {
			// One string per signal: the name, the argument count, then the first argument if any,
			// so "phone" with {1} records "phone11" and "webui" with {} records "webui0".
			mReceived.add(sig + array.length + (array.length > 0 ? array[0] : ""));
		}
	};

	@Before
	public void newProcess() {
		// The bus is new for each test, so each test starts with proxies that are not connected yet.
		for (Class<?> proxy : new Class<?>[] {GsPhoneProxy.class, GsGMIProxy.class, GsWebUIProxy.class,
				GsCpeProxy.class, GsMessageProxy.class, GsBLFExtProxy.class}) {
			// Clears the static mProxy of each of the six proxies these tests use.
			ReflectionHelpers.setStaticField(proxy, "mProxy", null);
		}
	}

	private static String busName(Object proxy, String field) {
		// Reads the proxy's private DbusJNI field by the given field name and asks the shadow for
		// that connection's bus name.
		return ShadowDbusJNI.nameOf((DbusJNI) ReflectionHelpers.getField(proxy, field));
	}

	@Test
	public void signalsOfEveryProxyReachTheOtherConnectionsOnTheirLooper() {
		// A separate connection, because the signals are checked at a connection other than the
		// sender's.
		DbusJNI listener = new DbusJNI("test.listener");
		listener.addCallBackChildren(mRecorder);

		GsPhoneProxy.instance().sendSignal("phone", new Object[] {1});
		GsGMIProxy.instance().sendSignal("gmi", new Object[] {"a"});
		GsWebUIProxy.instance().sendSignal("webui", new Object[] {});
		GsCpeProxy.instance().sendSignal("cpe", new Object[] {2});
		GsMessageProxy.instance().sendSignal("message", new Object[] {3});
		GsBLFExtProxy.instance().sendSignal("blf", new Object[] {4});
		// Nothing is delivered until the main looper runs.
		assertEquals(0, mReceived.size());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("phone11", "gmi1a", "webui0", "cpe12", "message13", "blf14"), mReceived);
	}

	@Test
	public void callbacksAddedToAProxyGetSignalsUntilRemoved() {
		GsMessageProxy.instance().addCallBackChildren(mRecorder);
		// A fresh connection sends, so the signal reaches GsMessageProxy's connection from
		// outside.
		new DbusJNI("test.sender").sendDbusSignal("/test", "test.signal", "first", new Object[] {"x"});
		shadowOf(Looper.getMainLooper()).idle();
		GsMessageProxy.instance().removeCallBackChildren(mRecorder);
		new DbusJNI("test.sender").sendDbusSignal("/test", "test.signal", "second", new Object[] {"y"});
		shadowOf(Looper.getMainLooper()).idle();

		// Only "first" with {"x"} is recorded; after the removal, "second" reaches no callback.
		assertEquals(List.of("first1x"), mReceived);
	}

	@Test
	public void aCallbackThatRemovesItselfLetsTheNextOneHaveTheSignal() {
		final GsPhoneProxy phone = GsPhoneProxy.instance();
		phone.addCallBackChildren(new DbusJNICallBack() {
			@Override
			public void callBack(String sig, Object[] array) {
				// Removes itself while the signal is being dispatched; the recorder added after it
				// must still get that signal, exactly once.
				phone.removeCallBackChildren(this);
			}
		});
		phone.addCallBackChildren(mRecorder);
		new DbusJNI("test.sender").sendDbusSignal("/test", "test.signal", "once", new Object[] {});
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("once0"), mReceived);
	}

	@Test
	public void aFilterPicksTheSignalsByInterfaceOrPath() {
		// The filter string matches either the interface or the path: "test.wanted" selects
		// byInterface for GsWebUIProxy, "/test/wanted" selects byPath for GsCpeProxy, and
		// "neither" matches no filter.
		GsWebUIProxy.instance().addCallBackChildren(mRecorder, "test.wanted");
		GsCpeProxy.instance().addCallBackChildren(mRecorder, "/test/wanted");
		DbusJNI sender = new DbusJNI("test.sender");
		sender.sendDbusSignal("/test", "test.wanted", "byInterface", new Object[] {});
		sender.sendDbusSignal("/test/wanted", "test.other", "byPath", new Object[] {});
		sender.sendDbusSignal("/test", "test.other", "neither", new Object[] {});
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("byInterface0", "byPath0"), mReceived);
	}

	@Test
	public void aMethodCallReachesTheReturnMethodOfTheConnectionItNames() {
		final List<Object> calls = new ArrayList<Object>();
		GsPhoneProxy phone = GsPhoneProxy.instance();
		// The phone app's connection: the destination GsPhoneProxy sends its calls to.
		String avs = "com.grandstream.dbus.avs";
		// Once its return method is set, the call is answered synchronously, so the check needs no
		// looper idle.
		DbusJNI phoneApp = new DbusJNI(avs);
		phoneApp.setReturnMethodChildren(new DbusJNIReturnMethod() {
			@Override
			public Object[] callBack(String name, Object[] args) {
				calls.add(name);
				calls.add(args[0]);
				return new Object[] {0};
			}
		});

		phone.sendMethodCall("dial", new Object[] {"1234"});
		assertEquals(List.of("dial", "1234"), calls);

		// With the return method reset, the second dial reaches no one, leaving the two entries
		// from the first.
		phoneApp.resetReturnMethodChildren();
		phone.sendMethodCall("dial", new Object[] {"5678"});
		assertEquals(2, calls.size());
	}

	@Test
	public void requestIdleLineReturnsTheAnswerOrMinusOne() {
		GsPhoneProxy phone = GsPhoneProxy.instance();
		// No connection answers yet, so the call gives -1.
		assertEquals(-1, phone.requestIdleLine("getIdleLine", new Object[] {0}));

		DbusJNI gsPhone = new DbusJNI("com.grandstream.dbus.gsphone");
		gsPhone.setReturnMethodChildren(new DbusJNIReturnMethod() {
			@Override
			public Object[] callBack(String name, Object[] args) {
				// getIdleLine answers args[0] + 3, so {1} gives 4; any other name answers "busy",
				// which is not a number, and the call gives -1.
				return "getIdleLine".equals(name) ? new Object[] {(Integer) args[0] + 3} : new Object[] {"busy"};
			}
		});
		assertEquals(4, phone.requestIdleLine("getIdleLine", new Object[] {1}));
		assertEquals(-1, phone.requestIdleLine("other", new Object[] {1}));
	}

	@Test
	public void theHostCallsAProxysReturnMethodByItsConnectionName() {
		GsGMIProxy gmi = GsGMIProxy.instance();
		GsBLFExtProxy blf = GsBLFExtProxy.instance();
		gmi.setReturnMethodChildren(new DbusJNIReturnMethod() {
			@Override
			public Object[] callBack(String name, Object[] args) {
				return new Object[] {name + args.length};
			}
		});

		// gmi's return method gets "ping" with one argument and answers "ping1"; blf has none, so
		// its call gives null, as gmi's does after its reset.
		assertArrayEquals(new Object[] {"ping1"}, ShadowDbusJNI.call(busName(gmi, "mBus"), "ping", new Object[] {7}));
		assertNull(ShadowDbusJNI.call(busName(blf, "mBus"), "ping", new Object[] {}));
		gmi.resetReturnMethodChildren();
		assertNull(ShadowDbusJNI.call(busName(gmi, "mBus"), "ping", new Object[] {}));
	}

	@Test
	public void aCallToANameSeveralProxiesShareReachesTheOneThatAnswers() {
		GsPhoneProxy.instance().setReturnMethodChildren(new DbusJNIReturnMethod() {
			@Override
			public Object[] callBack(String name, Object[] args) {
				return new Object[] {name + ":" + args[0]};
			}
		});
		// The test expects a call to the bus name of GsWebUIProxy's "mbus" connection to be
		// answered by the return method set on GsPhoneProxy: "show_popup" with "Missed call" gives
		// "show_popup:Missed call".
		assertArrayEquals(new Object[] {"show_popup:Missed call"},
				ShadowDbusJNI.call(busName(GsWebUIProxy.instance(), "mbus"), "show_popup", new Object[] {"Missed call"}));
	}
}
