/*
 * Stand-in for the phone's "account_service": the SIP accounts that the host's part configures,
 * with their registration state. The host's part registers it with
 * ShadowServiceManager.addBinderService.
 */
package com.base.module.host;

import com.base.module.account.Account;
import com.base.module.account.IAccountService;

import java.util.ArrayList;
import java.util.List;

public class AccountService extends IAccountService.Stub {
	public final List<Account> accounts = new ArrayList<Account>();

	/** Configures an account and returns it. */
	public Account add(int id, String name, int groupId, String sipServer, boolean registered) {
		Account account = new Account(id, name);
		account.setGroupID(groupId);
		account.setSipServer(sipServer);
		account.setRegistered(registered);
		accounts.add(account);
		return account;
	}

	@Override
	public Account[] getAccounts() {
		return accounts.toArray(new Account[0]);
	}

	@Override
	public Account getAccountByAccountID(int id) {
		for (Account account : accounts) {
			if (account.getAccountID() == id) {
				return account;
			}
		}
		return null;
	}
}
