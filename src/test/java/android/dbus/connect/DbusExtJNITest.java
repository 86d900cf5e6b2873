/*
 * Drives DbusExtJNI from a second bus connection named test.board. Each signal sent on mBoard
 * should reach mCallBack with its arguments decoded, but only once the main looper runs. The tests
 * cover the five signal names, per-argument type checks, dropped malformed signals, outgoing
 * signals and the transaction id.
 */
package android.dbus.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbusExtJNITest {
	/**
	 * Each callback appends one line, so a single list checks both the order of delivery and every
	 * decoded value.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	private DbusExtJNI mExt;
	private DbusJNI mBoard;

	private final DbusExtJNICallBack mCallBack = new DbusExtJNICallBack() {
		public void extStatusCallBack(Integer transactionId, Integer index, Integer status, String name) {
			mCalls.add("status " + transactionId + " " + index + " " + status + " " + name);
		}

		public void signalAckCallBack(Integer id, Integer mpk, String action, Integer result) {
			mCalls.add("ack " + id + " " + mpk + " " + action + " " + result);
		}

		public void requestHostCallBack(Integer port, String model, String hw, String ver, Integer mpk, Integer led) {
			mCalls.add("host " + port + " " + model + " " + hw + " " + ver + " " + mpk + " " + led);
		}

		public void mpkTriggerCallBack(Integer pos, Integer trigger, String account) {
			mCalls.add("trigger " + pos + " " + trigger + " " + account);
		}

		public void listenExtCallBack(Integer[] status) {
			mCalls.add("listen " + Arrays.toString(status));
		}
	};

	@Before
	public void setUp() {
		mExt = new DbusExtJNI();
		mExt.setCallBackChildren(mCallBack);
		mBoard = new DbusJNI("test.board");
	}

	/**
	 * Path and interface stay fixed; only the signal name and its arguments vary.
	 */
	private void board(String signal, Object... args) {
		mBoard.sendDbusSignal("/test/ext", "test.ext.signal", signal, args);
	}

	@Test
	public void eachBoardSignalArrivesDecoded() {
		board("ext_status", 1, 2, 3, "mpk");
		board("signal_ack", 4, 5, "light", 0);
		board("request_host", 1, "model", "hw1", "1.0", 20, 1);
		board("mpk_trigger", 7, 1, "acc");
		board("listen_ext", 1, 0, 1, 0);
		// Delivery is posted to the main looper, so nothing arrives before it is idled.
		assertTrue(mCalls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("status 1 2 3 mpk", "ack 4 5 light 0", "host 1 model hw1 1.0 20 1",
				"trigger 7 1 acc", "listen [1, 0, 1, 0]"), mCalls);
		// ext_status with index 2 and status 3 also stores the status by index, so
		// getDbusStatus(2) gives 3.
		assertEquals(3, mExt.getDbusStatus(2));
	}

	@Test
	public void wrongTypesArriveAsNull() {
		// 7L is a Long, "1" a String, and 3 sits where a String is expected: each argument that
		// fails its type check arrives as null, while the signal itself is still delivered.
		board("mpk_trigger", 7L, "1", 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("trigger null null null"), mCalls);
	}

	@Test
	public void wrongCountsUnknownNamesAndNoCallBackAreDropped() {
		// Each of these has an argument count the decoder rejects, such as listen_ext with three
		// values where four were taken above, or a name it does not know.
		board("ext_status", 1, 2, 3);
		board("signal_ack", 1, 2, "a", 0, 5);
		board("request_host", 1);
		board("mpk_trigger");
		board("listen_ext", 1, 2, 3);
		board("unknown", 1, 2, 3, "x");
		// Queued while the callback is set, but resetCallBackChildren runs before the looper does,
		// so the test expects the callback to be looked up at delivery time and find none.
		board("mpk_trigger", 1, 2, "queued before the reset");
		mExt.resetCallBackChildren();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mCalls.isEmpty());
	}

	@Test
	public void itsOwnSignalsGoOutOnTheBus() {
		final List<String> seen = new ArrayList<String>();
		mBoard.addCallBackChildren(new DbusJNICallBack() {
			public void callBack(String sig, Object[] array) {
				seen.add(sig + Arrays.toString(array));
			}
		});

		// 0 is the success result; once idled, the signal reaches the board connection with its
		// name and arguments.
		assertEquals(0, mExt.sendDbusSignal("set_led", new Object[] {3, 1}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("set_led[3, 1]"), seen);
	}

	@Test
	public void theTransactionIdRoundTrips() {
		assertTrue(mExt.setTransactionsID(42));
		assertEquals(42, mExt.getTransactionsID());
	}
}
