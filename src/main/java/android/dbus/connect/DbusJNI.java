/*
 * Wraps a native D-Bus connection that sends signals and method calls and fans incoming signals
 * out to any number of DbusJNICallBack listeners. Incoming signals enter through callBack, which
 * posts a MessageObj so that MessageHandler calls every listener, in registration order, on the
 * handler's Looper thread. Requests that need a reply go through returnMethod, which asks the
 * single DbusJNIReturnMethod synchronously on the calling thread.
 */
package android.dbus.connect;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DbusJNI {
	static {
		System.loadLibrary("jni_dbus");
	}
	
	public DbusJNI(String objPath){
		mCallList = new CopyOnWriteArrayList<DbusJNICallBack>();
		initDbus(objPath);
	}
	
    public DbusJNI(String objPath, String filterObjPath){
    	mCallList = new CopyOnWriteArrayList<DbusJNICallBack>();
        initDbusWithInterface(objPath, filterObjPath);
    }

	native public void sendDbusSignal(String objPath, String interfaceName, String signalName, Object[] array);
	
    native public void sendDbusMethodCall(String destination, String path, String iface,
                                          String method, Object[] array);
    
    native public int requestIdleLineFromGsPhone(String destination, String path, String iface,
                                          String method, Object[] array);
	
    /**
     * Duplicates are kept, so adding a listener twice delivers each signal to it twice; every add
     * also resets the native filter, here with no path and the flag false.
     */
    public synchronized void addCallBackChildren(DbusJNICallBack callBack) {
    	mCallList.add(callBack);
    	setDbusFilter(null, false);
    }
    
    public synchronized void addCallBackChildren(DbusJNICallBack callBack, String filter) {
        mCallList.add(callBack);
        setDbusFilter(filter, true);
    }
    
    /**
     * List.remove drops only the first equal entry, so a listener that was added twice still
     * receives each signal once.
     */
    public synchronized void removeCallBackChildren(DbusJNICallBack callBack) {
    	mCallList.remove(callBack);
    }
    
    public void setReturnMethodChildren(DbusJNIReturnMethod callBack) {
    	mReturnMethod = callBack;
    }
    
    public void resetReturnMethodChildren() {
        mReturnMethod = null;
    }

    /**
     * Native function to initialize the connection
     */
    private native void initDbus(String objPath);
    
    private native void setDbusFilter(String filterPath, Boolean filterSet);

    private native void initDbusWithInterface(String objPath, String interfacePath);
    
	private void callBack(String sig, Object[] array) {
		Message message = Message.obtain();
		MessageObj obj = new MessageObj();
		obj.mMsgName = sig;
		obj.mArray = array;
		message.obj = obj;
		mMsgHandler.sendMessage(message);
	}
	/**
	 * Returns null when no handler is set; otherwise the handler's own result, including null, is
	 * passed back unchanged.
	 */
	private Object[] returnMethod(String name, Object[] args) {
		if (mReturnMethod != null) {
			return mReturnMethod.callBack(name, args);
		}
		return null;
	}
	
	class MessageObj {
		public String mMsgName;
		public Object[] mArray;
	}
	class MessageHandler extends Handler {
		public void handleMessage(Message m) {
			MessageObj obj = (MessageObj)m.obj;

			// CopyOnWriteArrayList iterates over a snapshot, so a listener added or removed during
			// this loop causes no exception and does not change the current dispatch.
			for (DbusJNICallBack cls : mCallList) {
				android.util.Log.i("DBusJNI", "handle " + obj.mMsgName + " at " + cls);		
				cls.callBack(obj.mMsgName, obj.mArray);
				android.util.Log.i("DBusJNI", "handle done");		
			}
		}
	}
	private DbusJNIReturnMethod mReturnMethod = null;
	private List<DbusJNICallBack> mCallList;
	/**
	 * Field initializers run before the constructor body, so this handler, bound to the
	 * constructing thread's Looper, exists before initDbus is called.
	 */
	private Handler mMsgHandler = new MessageHandler();
}
