/*
 * Checks that an Account survives a Parcel round trip with its fields, and how it gets a name when
 * it has none. Without a real name, the SIP user ID is used; failing that, a string from the
 * language service is used, followed by the account number. That lookup goes through GuiDisplay,
 * whose static instance is reset so that it binds the LanguageService registered as
 * "language_service".
 */
package com.base.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.provider.Settings;

import com.base.module.host.LanguageService;
import com.base.module.language.GuiDisplay;
import com.base.module.language.ILanguageManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void aParcelRoundTripKeepsTheAccount() {
		Account account = new Account(4, "desk");
		account.setSipServer("sip.example.org");
		account.setSipUserID("2001");
		account.setDisplayName("Desk");
		account.setRegistered(true);
		account.setCallForward(true);
		account.setRingtone("content://ring/1");
		account.setGroupID(7);
		// The parcel is written, rewound to position 0 so CREATOR reads from the start, and
		// recycled once the copy exists.
		Parcel parcel = Parcel.obtain();
		account.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Account copy = Account.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(4, copy.getAccountID());
		assertEquals("desk", copy.getRealAccountName());
		assertEquals("sip.example.org", copy.getSipServer());
		assertEquals("2001", copy.getSipUserID());
		assertEquals("Desk", copy.getDisplayName());
		// Active was never set, so the copy must come back inactive. This shows the flag is
		// carried without being forced on.
		assertTrue(copy.getRegistered() && copy.isCallForward() && !copy.getActive());
		assertEquals("content://ring/1", copy.getRingtone());
		assertEquals(7, copy.getGroupID());
		// No outbound proxy was set, so the copy returns null for it.
		assertNull(copy.getOutboundProxy());
	}

	@Test
	public void theDefaultNameComesFromTheSipUserThenTheLanguageTable() {
		// Clears the cached GuiDisplay, so it looks up the language service registered below and
		// not one cached by another test.
		ReflectionHelpers.setStaticField(GuiDisplay.class, "mDisplay", null);
		LanguageService language = new LanguageService();
		// Registers "Account " under ACCOUNT_INDEX for the current locale's language, the entry
		// the default name is built from.
		language.put(Locale.getDefault().getLanguage(), false, Account.ACCOUNT_INDEX, "Account ");
		ShadowServiceManager.addBinderService("language_service", ILanguageManager.class, language);

		Account account = new Account(1, null);
		account.setSipUserID("2001");
		// With no real name, the SIP user ID is used before the language table is consulted.
		assertEquals("2001", account.getAccountName());
		Account unnamed = new Account(1, "");
		// With an empty name and no SIP user, the name is the table string followed by the ID plus
		// one: ID 1 gives "Account 2".
		assertEquals("Account 2", unnamed.toString());
		assertEquals("", unnamed.getRealAccountName());
		// An account with no ringtone reports the system default ringtone URI.
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI.toString(), unnamed.getRingtone());
	}
}
