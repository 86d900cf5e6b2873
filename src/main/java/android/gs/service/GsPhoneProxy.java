/*
 * Holds one DbusJNI connection for the process and offers three outbound paths: broadcast signals,
 * method calls that return nothing, and an idle-line request that returns the native int result.
 * Each path uses its own fixed destination, object path and interface. Listener and reply-handler
 * registration pass straight through to the connection.
 */
package android.gs.service;

import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNICallBack;
import android.dbus.connect.DbusJNIReturnMethod;
import android.util.Log;

public class GsPhoneProxy {
	static {
		Log.i("GsPhoneProxy", "Start proxy");
		instance();
	}
	
	public static GsPhoneProxy instance() {
		if (null == mProxy) {
			// Relies on the constructor assigning mProxy, because the object created here is
			// discarded.
			new GsPhoneProxy();
		}
		
		return mProxy;
	}

    public void sendSignal(String signalName, Object[] array) {
    	mBus.sendDbusSignal("/com/grandstream/dbus/gui", "com.grandstream.dbus.signal", signalName, array);
    }
    
    public void sendMethodCall(String methodName, Object[] array) {
    	mBus.sendDbusMethodCall("com.grandstream.dbus.avs", "/com/grandstream/dbus/gui",
    			"com.grandstream.dbus.avs.method", methodName, array);
    }
    
    /**
     * The int comes straight from the native call, whereas sendMethodCall returns nothing to its
     * caller.
     */
    public int requestIdleLine(String methodName, Object[] array) {
    	return mBus.requestIdleLineFromGsPhone("com.grandstream.dbus.gsphone", "/com/grandstream/dbus/gui",
    			"com.grandstream.dbus.gs_phone.method", methodName, array);
    }
    
    public void setReturnMethodChildren(DbusJNIReturnMethod callBack) {
    	mBus.setReturnMethodChildren(callBack);
    }
    
    public void resetReturnMethodChildren() {
        mBus.resetReturnMethodChildren();
    }
    
    public void addCallBackChildren(DbusJNICallBack callBack) {
    	mBus.addCallBackChildren(callBack);
    }
    
    public void addCallBackChildren(DbusJNICallBack callBack, String filter) {
        mBus.addCallBackChildren(callBack, filter);
    }
    
    public void removeCallBackChildren(DbusJNICallBack callBack) {
    	mBus.removeCallBackChildren(callBack);
    }
    
    private GsPhoneProxy() {
    	mProxy = this;
    	mBus = new DbusJNI("com.grandstream.dbus.gui.server");
    }
    
    private DbusJNI mBus = null;
    private static GsPhoneProxy mProxy;
}
