/*
 * Lazily created shared wrapper around the binder service registered as "language_service", used
 * to fetch strings by id and to trigger language updates. When the lookup failed, getValue returns
 * "" and both update methods do nothing. A RemoteException is logged and swallowed.
 */
package com.base.module.language;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class GuiDisplay {
	private static final String TAG = "GuiDisplay";
	/**
	 * System default language values
	 */
	public static final String LANG_TYPE_DEFAULT = "default";
	/**
	 * Language values from custom
	 */
	public static final String LANG_TYPE_CUSTOMED = "customed";

	private static GuiDisplay mDisplay = null;
	private ILanguageManager mService;

	/**
	 * Creates the instance on first call and keeps it even if its service lookup failed, so later
	 * calls get the same inert object.
	 */
	public static GuiDisplay instance() {
		if (mDisplay == null) {
			mDisplay = new GuiDisplay();
		}
		return mDisplay;
	}

	public String getValue(Context context, int id) {
		if (mService == null){
			return "";
		}
		
		String result = null;
		try {
			result = mService.getValue(id);
		} catch (RemoteException e) {
			Log.e(TAG,"getValue error!");
		}
		// Both a null reply and a failed call come back as "".
		return result == null ? "" : result;
	}

	public void update(Context context) {
		if (mService == null){
			return;
		}
		
		try {
			mService.updateLanguage();
		} catch (RemoteException e) {
			Log.e(TAG,"updateLanguage error!");
		}
	}

	public void update(Context context, String language, boolean customed) {
		if (mService == null){
			return;
		}
		
		try {
			mService.updateLanguageCustomed(language, customed);
		} catch (RemoteException e) {
			Log.e(TAG,"updateLanguage(" + language + ", " + customed + ") error!");
		}
	}
	
	/**
	 * The constructor is private, so instance() is the only way to obtain one, and the service
	 * lookup happens just once per process.
	 */
	private GuiDisplay(){
		mService = ILanguageManager.Stub.asInterface(ServiceManager.getService("language_service"));
		if (mService == null){
			Log.e(TAG,"Language Manager get service failed!");
		}
	}
}
