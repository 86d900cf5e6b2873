/*
 * Keeps one DbusJNI connection for the process, opened with an object path and a filter path, and
 * forwards signal sending, listener registration and the single reply handler to it. The static
 * block creates the instance when the class is initialized. sendSignal always uses the same fixed
 * object path and interface.
 */
package android.gs.service;

import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNICallBack;
import android.dbus.connect.DbusJNIReturnMethod;
import android.util.Log;

public class GsBLFExtProxy {
    static {
        Log.d("GsBLFExtProxy", "GsBLFExtProxy start");
        instance();
    }
    
    public static GsBLFExtProxy instance() {
        if (null == mProxy) {
            mProxy = new GsBLFExtProxy();
        }
        
        return mProxy;
    }
    
    public void sendSignal(String signalName, Object[] array) {
        mBus.sendDbusSignal("/com/grandstream/dbus/local/app", "com.grandstream.dbus.local.signal", 
                            signalName, array);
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
    
    /**
     * mProxy is set before the connection is built, and instance() then assigns the same object
     * again.
     */
    private GsBLFExtProxy() {
        mProxy = this;
        mBus = new DbusJNI("com.grandstream.dbus.apk.server", "com.grandstream.dbus.apk.signal");
    }

    private DbusJNI mBus = null;
    private static GsBLFExtProxy mProxy;
}
