/*
 * Holds one DbusJNI connection for the process and forwards signal sending and listener
 * registration to it, sending every signal on a fixed object path and interface; the static block
 * opens it when the class is initialized.
 */
package android.gs.service;

import android.dbus.connect.DbusJNI;
import android.dbus.connect.DbusJNICallBack;
import android.util.Log;

public class GsCpeProxy {
	static {
		Log.i("GsCpeProxy", "Start proxy");
		instance();
	}
	
	public static GsCpeProxy instance() {
		if (null == mProxy) {
			// The new object is not stored here; the constructor's own mProxy = this is what lets
			// this method return it.
			new GsCpeProxy();
		}
		
		return mProxy;
	}

    public void sendSignal(String signalName, Object[] array) {
    	mbus.sendDbusSignal("/com/grandstream/dbus/cpe", "com.grandstream.dbus.signal", signalName, array);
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
    
    private GsCpeProxy() {
    	mProxy = this;
    	mbus = new DbusJNI("com.grandstream.dbus.gui.server");
    }
    
    private DbusJNI mbus = null;
    private static GsCpeProxy mProxy;
}
