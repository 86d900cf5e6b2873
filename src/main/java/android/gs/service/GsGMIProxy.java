/*
 * Holds one DbusJNI connection, opened with an object path and a filter path, and passes signal
 * sending, listener registration and the single reply handler through to it. The static block
 * calls instance() so the connection opens when the class is initialized, and every signal uses
 * one fixed object path and interface.
 */
package android.gs.service;

import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNICallBack;
import android.dbus.connect.DbusJNIReturnMethod;
import android.util.Log;

public class GsGMIProxy {
    static {
        Log.d("GsGMIProxy", "GsGMIProxy start");
        instance();
    }
    
    public static GsGMIProxy instance() {
        if (mProxy == null) {
            mProxy = new GsGMIProxy();
        }
        return mProxy;
    }

    public void sendSignal(String signalName, Object[] array) {
        mBus.sendDbusSignal("/com/grandstream/dbus/gui", "com.grandstream.dbus.signal", signalName, array);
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
     * The constructor leaves mProxy alone; only instance() stores the new object there.
     */
    private GsGMIProxy() {
        mBus = new DbusJNI("com.grandstream.dbus.gmi.server", "com.grandstream.dbus.method");
    }
    
    private DbusJNI mBus = null;
    private static GsGMIProxy mProxy;
}
