/*
 * Tests the SmsManager singleton against a fake SmsService bound through Robolectric, a real
 * SmsProvider at SmsManager.AUTHORITIES, and a fake account service holding account 2 named
 * office. Requests made before the service connects are queued and replayed once connect() binds
 * and idles the main looper. stored() reads each row back through getSms() so tests can compare
 * the provider's contents.
 */
package com.base.module.providers.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.provider.Telephony.Sms;

import com.base.module.account.AccountManager;
import com.base.module.account.IAccountService;
import com.base.module.host.AccountService;
import com.base.module.host.SmsProvider;
import com.base.module.host.SmsService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmsManagerTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private SmsService mService;
	private SmsManager mManager;

	@Before
	public void setUp() {
		// Both singletons are cleared so each test gets a new manager and account lookup rather
		// than ones cached by an earlier test.
		ReflectionHelpers.setStaticField(SmsManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(AccountManager.class, "mManager", null);
		Robolectric.setupContentProvider(SmsProvider.class, SmsManager.AUTHORITIES);
		AccountService accounts = new AccountService();
		accounts.add(2, "office", 0, "sip.example.org", true);
		ShadowServiceManager.addBinderService("account_service", IAccountService.class, accounts);
		mService = new SmsService(mApp);
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.base.module.providers.sms.SmsService"),
				new ComponentName("com.base.module.providers.sms", "SmsService"), mService);
		mManager = SmsManager.instance();
	}

	private void connect() {
		mManager.bindPhoneService(mApp);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each stored message as "account address group body type", in id order. */
	private List<String> stored() {
		List<String> rows = new ArrayList<String>();
		Cursor c = mManager.getSms();
		while (c.moveToNext()) {
			rows.add(c.getInt(c.getColumnIndex(SmsProvider.ACCOUNT)) + " " + c.getString(c.getColumnIndex(Sms.ADDRESS))
					+ " " + c.getString(c.getColumnIndex(SmsProvider.GROUP)) + " " + c.getString(c.getColumnIndex(Sms.BODY))
					+ " " + c.getInt(c.getColumnIndex(Sms.TYPE)));
		}
		c.close();
		return rows;
	}

	@Test
	public void messagesAreSentAndSavedByAccountIdAndName() {
		connect();
		mManager.sendSms(1, "100", "hello");
		long sync = mManager.sendSmsSync("office", "101", "grp", "sync");
		long draft = mManager.saveSmsAsDraft("office", "102", "later");
		assertTrue(sync > 0 && draft > sync);
		// With no group given the address is used; sent rows have type 2 (MESSAGE_TYPE_SENT),
		// drafts 3 (MESSAGE_TYPE_DRAFT), and the name office resolves to account 2.
		assertEquals(List.of("1 100 100 hello 2", "2 101 grp sync 2", "2 102 102 later 3"), stored());

		assertTrue(mManager.sendDraftSms(draft));
		// A draft can be sent once; afterwards it is type 2 and a second send returns false.
		assertFalse(mManager.sendDraftSms(draft));
		assertEquals("2 102 102 later 2", stored().get(2));
	}

	@Test
	public void failedMessagesAreResentAndMessagesRemovedByIdOrType() {
		connect();
		mService.sendFails = true;
		long failed = mManager.sendSmsSync(0, "100", "lost");
		mManager.saveSmsAsDraft(0, "101", "a");
		long second = mManager.saveSmsAsDraft(0, "102", "b");
		mService.sendFails = false;
		// The failed message was still stored, so resending it by id once the fake sends again
		// makes it type 2.
		mManager.resendFailedSms(failed);
		assertEquals("0 100 100 lost 2", stored().get(0));

		assertEquals(1, mManager.removeSms((int) second, SmsService.REMOVE_BY_ID));
		// After the first draft is removed by id, removing by the draft type finds only the other
		// one.
		assertEquals(1, mManager.removeSms(Sms.MESSAGE_TYPE_DRAFT, 1));
		assertEquals(List.of("0 100 100 lost 2"), stored());
	}

	@Test
	public void requestsBeforeTheConnectionAreReplayedInOrder() {
		mManager.saveSmsAsDraft(3, "200", "draft first, saved last");
		mManager.sendSms(0, "201", "one");
		// Unconnected, the synchronous send gives -1 yet its message is still queued and stored
		// later; the calls on ids 99, 98 and 97 add nothing to the provider.
		assertEquals(-1, mManager.sendSmsSync(0, "202", "two"));
		mManager.resendFailedSms(99);
		assertFalse(mManager.sendDraftSms(98));
		assertEquals(-1, mManager.removeSms(97, SmsService.REMOVE_BY_ID));
		connect();

		// Rows are in id order, so the draft requested first was written after both sends.
		assertEquals(List.of("0 201 201 one 2", "0 202 202 two 2", "3 200 200 draft first, saved last 3"), stored());
	}

	@Test
	public void moreThanTenRequestsWaitForTheConnectionWithoutBlockingTheCaller() throws Exception {
		Thread caller = new Thread(() -> {
			for (int i = 0; i < 11; i++) {
				mManager.sendSms(0, "30" + i, "m");
			}
		});
		caller.start();
		// Eleven calls made before any connection must not block the thread; the join gives up
		// after five seconds and the thread must be done.
		caller.join(5000);
		assertFalse(caller.isAlive());
		connect();
		assertEquals(11, stored().size());
	}

	@Test
	public void aSecondBindUnbindsOnTheContextThatBound() {
		final List<String> unbound = new ArrayList<String>();
		class Caller extends ContextWrapper {
			Caller() {
				super(mApp);
			}

			@Override
			public void unbindService(ServiceConnection conn) {
				unbound.add(toString());
				super.unbindService(conn);
			}
		}
		Caller first = new Caller();
		mManager.bindPhoneService(first);
		mManager.bindPhoneService(new Caller());
		// Only the first context is unbound: the manager releases its earlier connection on the
		// context that made it.
		assertEquals(List.of(first.toString()), unbound);
	}

	@Test
	public void aRefusedBindCanBeTriedAgainAndThenReplaysTheQueue() {
		// Targeting Lollipop makes the implicit service intent fail to bind, so the first
		// connect() fails while the message stays queued; with the lower target the second
		// connect() binds and replays it.
		mApp.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;
		mManager.sendSms(0, "400", "queued");
		connect();
		mApp.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.JELLY_BEAN_MR1;
		connect();
		assertEquals(List.of("0 400 400 queued 2"), stored());
	}

	@Test
	public void accountsOutsideZeroToFiveOrUnknownNamesAreRefused() {
		connect();
		// Ids outside 0 to 5 and names the account service does not know are rejected: nothing is
		// stored and the synchronous calls return -1.
		mManager.sendSms(6, "100", "x");
		mManager.sendSms("home", "100", "x");
		assertEquals(-1, mManager.sendSmsSync(-1, "100", "x"));
		assertEquals(-1, mManager.saveSmsAsDraft("", "100", "x"));
		assertTrue(stored().isEmpty());
	}
}
