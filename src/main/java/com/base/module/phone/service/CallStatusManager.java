/*
 * Keeps one process-wide connection to a remote call-status service and forwards queries and
 * commands to it over binder. bindPhoneService starts the binding, and the ServiceConnection
 * callbacks set or clear mService and report the result to the two optional connection listeners.
 * Each forwarding method first checks mService. It returns a fallback (false, -1, null, or
 * nothing) when mService is null or when the remote call throws RemoteException, so a fallback
 * cannot be told apart from a real answer. Calls made before onConnected(true) arrives do nothing.
 */
package com.base.module.phone.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class CallStatusManager {
	/**
	 * Each listener slot holds at most one callback; the setters at the end replace it, and the
	 * connection callbacks below read it on every change.
	 */
	public onConnectStatusListener mConnectListener = null;
	public OnConnectServiceListener mConnectServiceListener = null;
	private CallStatusManager() {

	}

	/**
	 * Creates the instance lazily on first use; every caller then shares the same binding state
	 * and listeners.
	 */
	public static CallStatusManager instance() {
		if (mInstance == null) {
			mInstance = new CallStatusManager();
		}
		return mInstance;
	}

	private static final String TAG = "CallStatusManager";

	private static final String PHONE_STATUS_SERVICE = "com.base.module.phone.service.CallStatusService";
	/**
	 * Set on bind and cleared on unbind, so unbindService is called at most once per bindService.
	 */
	private boolean mIsRemoteBound = false;
	private static CallStatusManager mInstance = null;

	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ICallStatusService.Stub.asInterface(service);
			// A null interface is reported to both listeners as a failed connection.
			if (mService == null) {
				Log.i(TAG, "onServiceConnected mService == null");
				if (mConnectListener != null) {
					mConnectListener.onStatusChanged(false, false);
				}
				if (mConnectServiceListener != null) {
					mConnectServiceListener.onConnected(false);
				}
			} else {
				Log.i(TAG, "onServiceConnected mService != null");
				if (mConnectListener != null) {
					mConnectListener.onStatusChanged(true, false);
				}
				if (mConnectServiceListener != null) {
					mConnectServiceListener.onConnected(true);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mIsRemoteBound stays true here, so a later unbindPhoneService still releases the
			// binding.
			mService = null;
			Log.i(TAG, "onServiceDisconnected");
			if (mConnectListener != null) {
				// The second argument is true only on this path, so old-style listeners can tell a
				// lost connection from a failed one.
				mConnectListener.onStatusChanged(false, true);
			}
			if (mConnectServiceListener != null) {
				mConnectServiceListener.onConnected(false);
			}
		}
	};

	private ICallStatusService mService;
	
	/**
	 * 检测是否有通话
	 * @return true 判定为有通话
	 * @return false 判定为无通话
	 */
	public boolean isCallViewShow() {
		if (mService == null) {
			return false;
		}

		try {
			return mService.isCallViewShow();

		} catch (RemoteException e) {
			Log.e(TAG, "check isCallViewShow error!");
		}

		return false;
	}

	public boolean isBusy() {
		if (mService == null) {
			return false;
		}

		try {
			return mService.isBusy();

		} catch (RemoteException e) {
			Log.e(TAG, "check isBusy error!");
		}

		return false;
	}

	/**
	 * -1 covers both a missing connection and a remote failure.
	 */
	public int getLineStatus(int account) {
		if (mService == null) {
			return -1;
		}

		try {
			return mService.getLineStatus(account);

		} catch (RemoteException e) {
			Log.e(TAG, "check getLineStatus error!");
		}

		return -1;
	}

	public LineObj getLineObj(int account) {
		if (mService == null) {
			return null;
		}

		try {
			return mService.getLineObj(account);

		} catch (RemoteException e) {
			Log.e(TAG, "get LineObj failed");
			return null;
		}
	}

	public LineObj[] getAllLineObjs() {
		if (mService == null) {
			return null;
		}

		try {
			return mService.getAllLineObjs();

		} catch (RemoteException e) {
			Log.e(TAG, "get all LineObjs failed");
			return null;
		}
	}

	/**
	 * The listener is not stored locally, so a registration made before the service connects is
	 * lost.
	 */
	public void setOnPhoneStatusListener(IPhoneStatusListener listener) {
		if (mService == null) {
			return;
		}

		try {
			mService.setOnPhoneStatusListener(listener);
		} catch (RemoteException e) {
			Log.e(TAG, "set phone status listener failed");
		}
	}

	public void removePhoneStatusListener(IPhoneStatusListener listener) {
		if (mService == null) {
			return;
		}
		try {
			mService.removePhoneStatusListener(listener);
		} catch (RemoteException e) {
			Log.e(TAG, "remove phone status listener failed");
		}
	}
	
	public void endCall(int account) {
		if (mService == null) {
			return;
		}
		
		try {
			mService.endCall(account);
		} catch (RemoteException e) {
			Log.e(TAG, "");
		}
	}
	
	public void endAllCall() {
		if (mService == null) {
			return;
		}
		
		try {
			mService.endAllCall();
		} catch (RemoteException e) {
			Log.e(TAG, "");
		}
	}
	
	public boolean startRecord() {
		if (mService == null) {
			return false;
		}
		
		try {
			return mService.startRecord();
		} catch (RemoteException e) {
			Log.e(TAG, "");
		}
		return false;
	}
	
	public void stopRecord() {
		if (mService == null) {
			return;
		}
		
		try {
			mService.stopRecord();
		} catch (RemoteException e) {
			Log.e(TAG, "");
		}
	}
	
	public boolean isHookOn() {
		if (mService == null) {
			return false;
		}
		
		try {
			return mService.isHookOn();
		} catch (RemoteException e) {
			Log.e(TAG, "check isHookOn error!");
		}
		return false;
	}

	public void bindPhoneService(Context ctx) {
		// Releasing any existing binding first leaves mIsRemoteBound false at the check below, so
		// each call creates a fresh binding through the same mConn.
		unbindPhoneService(ctx);
		if (!mIsRemoteBound) {
			mIsRemoteBound = true;
			Intent intent = new Intent(PHONE_STATUS_SERVICE);
			ctx.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void unbindPhoneService(Context ctx) {
		// The guard keeps unbindService from being called for a connection that is not registered,
		// which Android rejects with an exception.
		if (mIsRemoteBound) {
			mIsRemoteBound = false;
			ctx.unbindService(mConn);
		}
	}
	
	@Deprecated
	public interface onConnectStatusListener {
		void onStatusChanged(boolean isConnected, boolean conntting);
	}
	
	public interface OnConnectServiceListener {
		void onConnected(boolean isConnected);
	}
	
	@SuppressWarnings("dep-ann")
	@Deprecated
	public void setOnConnectStatusListener(onConnectStatusListener listener) {
		mConnectListener = listener;
	}

	public void setOnConnectServiceListener(OnConnectServiceListener listener) {
		mConnectServiceListener = listener;
	}
}
