/*
 * Wraps the SimpleGMI singleton for a page host: the constructor hands the context and host class
 * to SimpleGMI, and every method then forwards to that same singleton. The navigation calls
 * (refresh, historypage, exit, gotoURL) also pass the stored instance ID and class, so
 * setInstanceID should run before them or they send the default 0. The four methods marked
 * @JavascriptInterface can be called from WebView JavaScript. The two market queries turn
 * reflection and lookup exceptions into a null result.
 */
package com.base.GMI;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;

public class GMIInstance {
	
	/**
	 * Identifies this instance to SimpleGMI in navigation calls; it stays 0 until setInstanceID is
	 * called.
	 */
	private int mInstanceID = 0;
	
	Class<?> mClassName = null;
	
	/**
	 * Registers the context and class with the shared SimpleGMI before any forwarding method runs;
	 * setClassName later changes only the local field used by navigation calls, not this
	 * registration.
	 */
	public GMIInstance(Context context, Class<?> classname) {
		mClassName = classname;
		SimpleGMI.instance().setSimpleGMI(context, classname);
	}
	
	public void setInstanceID(int InstanceID) {
		mInstanceID = InstanceID;
	}
	
	public void setClassName(Class<?> classname) {
		mClassName = classname;
	}
	
	public String version() {
		return SimpleGMI.instance().version();
	}
	
	public void launchService(String name, String args) {
		SimpleGMI.instance().launchService(name, args);
	}
	
	public void play(String file, int vol, int mode, String hook_method_name) {
		SimpleGMI.instance().launchService("Video", file);
	}
	
	public void dial(int account, String number, int AutoAnswer, int isConference,
			String extraHeaders, int dontShowCallWin) {
		Log.d("SimpleGMI", "account " + account + " number " + number + "isVideo " + AutoAnswer);
		// The account is sent as its decimal string, so 1 becomes "1", and the final argument is
		// always null here.
		SimpleGMI.instance().dial(
				String.valueOf(account), number, AutoAnswer, isConference, extraHeaders, null);
	}
	
	public void refresh() {
		SimpleGMI.instance().refresh(mInstanceID, mClassName);
	}
	
	public void historypage(String time) {
		SimpleGMI.instance().historypage(mInstanceID, mClassName);
	}
	
	public void exit() {
		SimpleGMI.instance().exit(mInstanceID, mClassName);
	}
	
	public void gotoURL(String url) {
		SimpleGMI.instance().gotoURL(mInstanceID, mClassName, url);
	}
	
    /** Method for open application.
     */
	@JavascriptInterface
	public void openApplication(String applicationpackagename) {
		SimpleGMI.instance().openApplication(applicationpackagename);
	}
	
	/** Method for query application info by PackageManager Interface of Android system.
	 */
	@JavascriptInterface
	public String queryAppInfoByPackageManager(String packagename) {
		return SimpleGMI.instance().queryAppInfoByPackageManager(packagename);
	}
	
	/** Method for query application info by MarketDatabase of MarketManager Interface of
	 *  Android system by query condition: packagename.
	 */
	@JavascriptInterface
	public String queryAppInfoByMarketDBConditonPackagename(String packagename) {
		// Every checked exception from the reflective market lookup is printed and the method
		// falls through to return null, so JavaScript callers see null rather than an exception.
		try {
			return SimpleGMI.instance().
					queryAppInfoByMarketDBConditonPackagename(packagename);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** Method for query application info by MarketDatabase of MarketManager Interface of
	 *  Android system.
	 */
	@JavascriptInterface
	public String queryAppInfoByMarketDB() {
		// Handled the same way as the conditional query: any of the listed exceptions yields null.
		try {
			return SimpleGMI.instance().queryAppInfoByMarketDB();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
