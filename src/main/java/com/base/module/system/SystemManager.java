/*
 * Wraps the system service registered as "system_manager", which the constructor looks up once. If
 * the lookup returns null, restartProvision does nothing, and remote failures are logged rather
 * than thrown.
 */
package com.base.module.system;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class SystemManager {
	private static final String TAG = "SystemManager";
	private ISystemManager mService = null;

	public SystemManager() {
		mService = ISystemManager.Stub.asInterface(ServiceManager
				.getService("system_manager"));
		if (mService == null) {
			Log.e(TAG, "SystemManager get service failed!");
		}
	}

	public void restartProvision() {
		if (mService == null)
			return ;
		try {
			mService.restartProvision();
		} catch (RemoteException e) {
			Log.e(TAG, "restartProvision error!");
		}	
	}
}
