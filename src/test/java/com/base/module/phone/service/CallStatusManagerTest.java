/*
 * Exercises the CallStatusManager singleton against a fake CallStatusService that Robolectric
 * hands back for the phone's bind intent. The two listeners registered in setUp append to mEvents,
 * so the order of connection events can be checked. Queries go to the fake while bound and return
 * fixed fallbacks before binding or after a lost connection.
 */
package com.base.module.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.base.module.host.CallStatusService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallStatusManagerTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ComponentName mPhone = new ComponentName("com.base.module.phone", "CallStatusService");
	private final CallStatusService mService = new CallStatusService();
	private final List<String> mEvents = new ArrayList<String>();
	private CallStatusManager mManager;

	@Before
	public void setUp() {
		// Clearing the static instance makes instance() build a fresh manager for each test
		// instead of reusing one bound in an earlier test.
		ReflectionHelpers.setStaticField(CallStatusManager.class, "mInstance", null);
		// As on the phone, unbinding does not report a lost connection.
		shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.base.module.phone.service.CallStatusService"), mPhone, mService);
		mManager = CallStatusManager.instance();
		mManager.setOnConnectServiceListener(new CallStatusManager.OnConnectServiceListener() {
			public void onConnected(boolean isConnected) {
				mEvents.add("connected " + isConnected);
			}
		});
		mManager.setOnConnectStatusListener(new CallStatusManager.onConnectStatusListener() {
			public void onStatusChanged(boolean isConnected, boolean conntting) {
				mEvents.add("status " + isConnected + " " + conntting);
			}
		});
	}

	private static LineObj line(int state) {
		LineObj line = new LineObj();
		line.mState = state;
		return line;
	}

	@Test
	public void aBoundManagerAnswersFromThePhoneAndEndsCalls() throws Exception {
		mService.setLine(0, line(3));
		mService.setLine(1, line(5));
		mService.hookOn = true;
		mManager.bindPhoneService(mApp);
		// The connection callback runs only once the main looper is idled; the expected list shows
		// the status listener is told before the connect listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("status true false", "connected true"), mEvents);

		final List<String> changes = new ArrayList<String>();
		IPhoneStatusListener listener = new IPhoneStatusListener.Stub() {
			public void onPhoneStatusChanged(int line, int status) {
				changes.add(line + ":" + status);
			}
		};
		mManager.setOnPhoneStatusListener(listener);
		assertTrue(mManager.isCallViewShow());
		assertFalse(mManager.isBusy());
		assertTrue(mManager.isHookOn());
		assertEquals(5, mManager.getLineStatus(1));
		assertEquals(5, mManager.getLineObj(1).getState());
		assertEquals(2, mManager.getAllLineObjs().length);
		assertTrue(mManager.startRecord());

		// Ending one line leaves the recording running; only after endAllCall is it off, and
		// startRecord then refuses.
		mManager.endCall(1);
		assertEquals(0, mManager.getLineStatus(1));
		assertTrue(mService.recording);
		mManager.endAllCall();
		assertEquals(List.of("1:0", "0:0"), changes);
		assertFalse(mManager.isCallViewShow());
		assertFalse(mService.recording);
		assertFalse(mManager.startRecord());

		mManager.removePhoneStatusListener(listener);
		// After removal a line change reaches no listener, so the count stays at two; stopRecord
		// with nothing recording must not throw.
		mService.setLine(2, line(1));
		assertEquals(2, changes.size());
		mManager.stopRecord();
	}

	@Test
	public void untilConnectedAndAfterALostConnectionEachQueryFallsBack() {
		mService.busy = true;
		assertFallbacks();
		mManager.bindPhoneService(mApp);
		// The second bind adds no connection, so exactly one is bound.
		mManager.bindPhoneService(mApp);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());
		assertTrue(mManager.isBusy());

		mEvents.clear();
		// Simulates the service dying: the status listener gets false with its second flag true,
		// then the connect listener gets false.
		shadowOf(mApp).getBoundServiceConnections().get(0).onServiceDisconnected(mPhone);
		assertEquals(List.of("status false true", "connected false"), mEvents);
		assertFallbacks();

		mManager.unbindPhoneService(mApp);
		// Unbinding twice removes the only connection and adds no events, because setUp told the
		// shadow not to call onServiceDisconnected on unbind.
		mManager.unbindPhoneService(mApp);
		assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
		assertEquals(2, mEvents.size());
	}

	/**
	 * Fallbacks while unbound: every boolean query false, line status -1, line objects null, and
	 * ending calls returns without throwing.
	 */
	private void assertFallbacks() {
		assertFalse(mManager.isBusy() || mManager.isCallViewShow() || mManager.isHookOn() || mManager.startRecord());
		assertEquals(-1, mManager.getLineStatus(0));
		assertNull(mManager.getLineObj(0));
		assertNull(mManager.getAllLineObjs());
		mManager.endCall(0);
		mManager.endAllCall();
	}

	@Test
	public void aNullBinderIsAFailedConnect() {
		mManager.bindPhoneService(mApp);
		// A null binder passed to the manager's own connection counts as a failed connect, both
		// flags false, and leaves the singleton in place.
		ReflectionHelpers.<android.content.ServiceConnection>getField(mManager, "mConn").onServiceConnected(mPhone, null);
		assertEquals(List.of("status false false", "connected false"), mEvents);
		assertSame(mManager, CallStatusManager.instance());
	}
}
