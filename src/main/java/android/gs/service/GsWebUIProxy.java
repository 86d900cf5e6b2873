/*
 * Keeps one DbusJNI connection for the process, created when the class is initialized, and
 * forwards signal sending on a fixed object path and interface, along with listener registration,
 * to it.
 */
package android.gs.service;

import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNICallBack;
import android.util.Log;

public class GsWebUIProxy {
	static {
		Log.i("GsWebUIProxy", "Start proxy");
		instance();
	}
	
	public static GsWebUIProxy instance() {
		if (null == mProxy) {
			// The constructor sets mProxy itself, and that assignment is what lets this method
			// return the new object.
			new GsWebUIProxy();
		}
		
		return mProxy;
	}

    public void sendSignal(String signalName, Object[] array) {
    	mbus.sendDbusSignal("/com/grandstream/dbus/gui", "com.grandstream.dbus.signal", signalName, array);
    }
    
    public void addCallBackChildren(DbusJNICallBack callBack) {
    	mbus.addCallBackChildren(callBack);
    }
    
    public void addCallBackChildren(DbusJNICallBack callBack, String filter) {
        mbus.addCallBackChildren(callBack, filter);
    }
    
    public void removeCallBackChildren(DbusJNICallBack callBack) {
    	mbus.removeCallBackChildren(callBack);
    }
    
    private GsWebUIProxy() {
    	mProxy = this;
    	mbus = new DbusJNI("com.grandstream.dbus.gui.server");
    }
    
    private DbusJNI mbus = null;
    private static GsWebUIProxy mProxy;
}
