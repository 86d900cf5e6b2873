/*
 * Checks how AccountGroupStatus groups accounts by group ID, picks the account shown for each
 * group and fails over inside a group. It also checks the standby member used in avaya mode and
 * the rule for adding a Lync account. Accounts come from an AccountService registered as the
 * "account_service" binder. setAccountInfos must run before any lookup. setAccountHasUsed,
 * setAccountActive and reInitAllAccountToDefault then change the per-account state that
 * getShowAccount and getNextAccount read.
 */
package com.base.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nvram.connect.NvramJNI;

import com.base.module.host.AccountService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountGroupStatusTest {
	/**
	 * AccountService serves the accounts over the binder registered in setUp. Its add returns the
	 * Account it stored, so the tests can pass that account back in.
	 */
	private final AccountService mAccounts = new AccountService();
	private Account a0, a1, a2, a3, a5;
	private AccountGroupStatus mStatus;

	@Before
	public void setUp() {
		// Clears the AccountManager singleton, so the next lookup binds to this test's service and
		// not to one left by an earlier test.
		ReflectionHelpers.setStaticField(AccountManager.class, "mManager", null);
		ShadowServiceManager.addBinderService("account_service", IAccountService.class, mAccounts);
		// Accounts 0, 2 and 3 share group 1. Accounts 1 and 4 have group -1, and account 5 is
		// alone in group 2 on the server that the Lync test checks. Only account 2 is added with
		// false.
		a0 = mAccounts.add(0, "a0", 1, "s0", true);
		a1 = mAccounts.add(1, "a1", -1, "s1", true);
		a2 = mAccounts.add(2, "a2", 1, "s2", false);
		a3 = mAccounts.add(3, "a3", 1, "s3", true);
		mAccounts.add(4, "a4", -1, "s4", true);
		a5 = mAccounts.add(5, "a5", 2, "sip.ipvideotalk.com", true);
		mStatus = new AccountGroupStatus();
		mStatus.setContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Renders each group as "id:members", plus "/standby" when there is one. For example, "1:02/3"
	 * is group 1 with members 0 and 2 and standby 3.
	 */
	private List<String> groups() {
		List<String> groups = new ArrayList<String>();
		for (AccountGroupStatus.AccountGroupItem item : mStatus.getGroupAccount()) {
			String members = item.getGroupId() + ":";
			for (AccountGroupStatus.BridgeAccount account : item.mList) {
				members += account.getAccountId();
			}
			groups.add(members + (item.getStandbyBridgeAccount() == null ? "" : "/" + item.getStandbyBridgeAccount().getAccountId()));
		}
		return groups;
	}

	/**
	 * Group 1 comes first in the list, because a0 is the first account.
	 */
	private AccountGroupStatus.AccountGroupItem group1() {
		return mStatus.getGroupAccount().get(0);
	}

	@Test
	public void accountsGroupByGroupIdAndFailOverWithinTheGroup() {
		mStatus.setAccountInfos(mAccounts.getAccounts());
		// Accounts with group -1 each get a group of their own, while the other groups gather
		// their members in account order.
		assertEquals(List.of("1:023", "-1:1", "-1:4", "2:5"), groups());
		assertEquals(a0, group1().getShowAccount());
		// a1 is alone in its group, so there is no next account. Without avaya mode, a0 has no
		// standby.
		assertNull(mStatus.getNextAccount(a1));
		assertNull(mStatus.getStandbyAccount(a0));

		mStatus.setAccountHasUsed(a0);
		// Marking a0 used moves the shown account past a2, the account added with false, to a3.
		assertEquals(a3, group1().getShowAccount());
		assertEquals(a3, mStatus.getNextAccount(a0));

		// A retry code makes a3 inactive: the first pass finds nobody, the second takes a3.
		mStatus.setAccountActive(a3, 4);
		// Index 2 of group 1's list is a3, after a0 and a2.
		assertFalse(group1().mList.get(2).isActive());
		assertEquals(a3, mStatus.getNextAccount(a0));
		mStatus.setAccountHasUsed(a3);
		assertNull(mStatus.getNextAccount(a0));
		assertEquals(a0, group1().getShowAccount());

		// The regroup keeps a3 inactive; a stop-try code makes it active again.
		mStatus.setAccountInfos(mAccounts.getAccounts());
		assertFalse(group1().mList.get(2).isActive());
		mStatus.setAccountActive(a3, 5);
		assertTrue(group1().mList.get(2).isActive());
		mStatus.setAccountHasUsed(a0);
		// Resetting clears the used marks, so the group shows its first member a0 again.
		mStatus.reInitAllAccountToDefault();
		assertEquals(a0, group1().getShowAccount());
	}

	@Test
	public void avayaModeMakesTheLastMemberTheStandby() {
		// Avaya mode is read from nvram when grouping, so it must be set before setAccountInfos.
		NvramJNI.nvramSet("avaya_mode", "1");
		mStatus.setAccountInfos(mAccounts.getAccounts());
		// The last member, a3, leaves the member list and becomes group 1's standby.
		assertEquals(List.of("1:02/3", "-1:1", "-1:4", "2:5"), groups());
		assertEquals(a3, mStatus.getStandbyAccount(a2));
		assertFalse(mStatus.isStandbyAccountUsed(a0));

		mStatus.setAccountHasUsed(a0);
		// With a0 used and a2 passed over, no member remains. getNextAccount returns null, and the
		// group shows its standby, a3, instead.
		assertNull(mStatus.getNextAccount(a0));
		assertEquals(a3, group1().getShowAccount());
		mStatus.setAccountHasUsed(a3);
		assertTrue(mStatus.isStandbyAccountUsed(a0));
		mStatus.setBridgeAccountActive(a3, false);
		assertFalse(group1().getStandbyBridgeAccount().isActive());

		mStatus.reInitAllAccountToDefault();
		assertFalse(mStatus.isStandbyAccountUsed(a0));
		// isStandbyAccountUsed answers true for null.
		assertTrue(mStatus.isStandbyAccountUsed(null));
	}

	@Test
	public void onlyAccountFiveAloneOnTheVideoServerMayAddALyncAccount() {
		mStatus.setAccountInfos(mAccounts.getAccounts());
		// a5 is the only member of group 2, on sip.ipvideotalk.com, so it may add a Lync account;
		// a0's group holds several members, and null is refused.
		assertTrue(mStatus.isAllowAddLyncAccount(a5));
		assertFalse(mStatus.isAllowAddLyncAccount(a0));
		assertFalse(mStatus.isAllowAddLyncAccount(null));

		// Changing a1's group to 2 and regrouping puts a second member beside a5, which withdraws
		// the permission.
		a1.setGroupID(2);
		mStatus.setAccountInfos(mAccounts.getAccounts());
		assertFalse(mStatus.isAllowAddLyncAccount(a5));
	}
}
