/*
 * Wraps the binder service registered as "dev_state_service" so callers can query two on/off
 * states and set device modes. The constructor looks the service up once. If that lookup gave
 * null, the two queries return false and the three setters do nothing. A RemoteException is
 * logged, and a query then also returns false.
 */
package com.base.module.device;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class DevStateManager {
	private static final String TAG = DevStateManager.class.getSimpleName();
	private IDevStateService mService;

	// Device indexes passed to setMode.
	private static final int VDEVICE_INDEX_EHS_MODE = 0;
	/**
	 * setEhsMode sends index 0 and setHeadsetMode sends index 1, each passing the caller's mode
	 * through unchanged.
	 */
	private static final int VDEVICE_INDEX_HEADSET_MODE = 1;

	public static final int EHS_MODE_HEADSET = 0;
	public static final int EHS_MODE_PLANTRONICS = 1;
	public static final int EHS_MODE_JABRA = 2;

	public static final int HEADSET_MODE_APPLE = 0;
	public static final int HEADSET_MODE_NOKIA = 1;

	public boolean isPoeOn() {
		if (mService == null) {
			return false;
		}
		boolean ret = false;
		try {
			ret = mService.isPoeOn();
		} catch (RemoteException e) {
			ret = false;
			Log.e(TAG,"isPoeOn error!");
		}
		return ret;
	}

	public boolean isCameraOn() {
		if (mService == null) {
			return false;
		}
		boolean ret = false;
		try {
			ret = mService.isCameraOn();
		} catch (RemoteException e) {
			ret = false;
			Log.e(TAG,"isCameraOn error!");
		}
		return ret;
	}

	public void setEhsMode(int mode) {
		if (mService == null) {
			return;
		}
		try {
			mService.setMode(VDEVICE_INDEX_EHS_MODE, mode);
		} catch (RemoteException e) {
			Log.e(TAG,"setMode for ehs error!");
		}
	}

	public void setHeadsetMode(int mode) {
		if (mService == null) {
			return;
		}
		try {
			mService.setMode(VDEVICE_INDEX_HEADSET_MODE, mode);
		} catch (RemoteException e) {
			Log.e(TAG,"setMode for headset error!");
		}
	}
	
	public void setPCPortMode(int mode) {
		if (mService == null){
			return;
		}
		
		try{
			mService.setPCPortMode(mode);
		}catch(RemoteException e){
			Log.e(TAG, "setMode for headset error!");
		}
	}

	/**
	 * mService is assigned only here, so a manager built while the service is not registered stays
	 * inert for its whole lifetime; create a new one to retry the lookup.
	 */
	public DevStateManager() {
		mService = IDevStateService.Stub
				.asInterface(ServiceManager.getService("dev_state_service"));
		if (mService == null) {
			Log.e(TAG,"Device State Manager get service failed!");
		}
	}
}
