package com.base.module.account;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Client of the phone's account service. Calls return null when the service is absent. Remote
 * failures are only logged.
 */
public class AccountManager {
	private static final String TAG = "AccountManager";

	private static AccountManager mManager = null;
	private IAccountService mService;

	public static AccountManager instance() {
		if (mManager == null) {
			mManager = new AccountManager();
		}
		return mManager;
	}

	public Account[] getAccounts(Context context) {
		if (mService == null) {
			return null;
		}
		try {
			return mService.getAccounts();
		} catch (RemoteException e) {
			Log.e(TAG, "getAccounts error!");
			return null;
		}
	}

	public Account getAccountByAccountID(Context context, int id) {
		if (mService == null) {
			return null;
		}
		try {
			return mService.getAccountByAccountID(id);
		} catch (RemoteException e) {
			Log.e(TAG, "getAccountByAccountID error!");
			return null;
		}
	}

	private AccountManager() {
		// The service is looked up only once, as GuiDisplay does.
		mService = IAccountService.Stub.asInterface(ServiceManager.getService("account_service"));
		if (mService == null) {
			Log.e(TAG, "Account Manager get service failed!");
		}
	}
}
