/*
 * Bridges a native D-Bus library to a single Java listener: construction loads the library,
 * creates a Handler and calls initDbus, and the native methods send signals and read or set status
 * and transaction IDs. Incoming signals enter through callBack, which wraps the name and arguments
 * in a MessageObj and posts it, so handleCallback later runs on the thread whose Looper the
 * handler is bound to. handleCallback picks a parser by signal name. Each parser checks the
 * argument count, converts the elements by type and calls one DbusExtJNICallBack method. A signal
 * that arrives with no listener set, an unknown name or a wrong count is logged and dropped.
 */
package android.dbus.connect;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DbusExtJNI {
    static {
        System.loadLibrary("jni_dbus_ext");
    }
    
    /**
     * The no-argument Handler binds to the current thread's Looper, so this object must be built
     * on a thread that has one; the handler is made before initDbus so it already exists once
     * native setup has run.
     */
    public DbusExtJNI() {
        Log.d(TAG, "DbusExtJNI instruct");
        mMsgHandler = new MessageHandler();
        initDbus();
    }
    
    /**
     * Only one listener is kept, and a second call replaces the first; a signal goes to whichever
     * listener is set when its message is handled, not when it was posted.
     */
    public void setCallBackChildren(DbusExtJNICallBack callback) {
        Log.d(TAG, "setCallBackChildren");
        mCallBack = callback;
    }
    
    public void resetCallBackChildren() {
        Log.d(TAG, "resetCallBackChildren");
        mCallBack = null;
    }
    
    public native int sendDbusSignal(String sigName, Object[] array);
        
    public native void initDbus();
    
    public native int getDbusStatus(int index);
    
    public native boolean setTransactionsID(int id);
    
    public native int getTransactionsID();
    
    public native void startListenService(boolean start, int id);
    
    /**
     * Posts the signal instead of calling handleCallback directly, which moves listener calls off
     * the calling thread; the array is handed over by reference, not copied.
     */
    private void callBack(String sig, Object[] array) {
        Message message = Message.obtain();
        MessageObj obj = new MessageObj();
        
        Log.d(TAG, "callback=>" + sig);
        obj.cmd = sig;
        obj.array = array;
        message.obj = obj;
        if(true == mMsgHandler.sendMessage(message)) {
            Log.d(TAG, "send message successfully");
        }
    }
    
    /**
     * Public, so a direct call runs on the caller's thread and skips the handler. The listener is
     * checked at handling time, so calling resetCallBackChildren before a posted message is
     * handled drops that signal.
     */
    public void handleCallback(String sig, Object[] array) {
        if (null != mCallBack) {
            if (sig.equals(SIGNAL_OUT_STATUS)) {
                parseExtStatusArgument(array);
            } else if (sig.equals(SIGNAL_OUT_ACK)) {
                parseSignalAckArgument(array);
            } else if (sig.equals(SIGNAL_OUT_REQUEST_HOST)) {
                parseRequestHostArgument(array);
            } else if (sig.equals(SIGNAL_OUT_TRIGGER)) {
                parseMpkTriggerArgument(array);
            } else if (sig.equals(SIGNAL_OUT_LISTEN)) {
                parseListenExtArgument(array);
            } else {
                Log.d(TAG, "signal command error: " + sig);
            }
        } else {
            Log.d(TAG, "user not set callback function, How do that happend!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Expects exactly four elements: transaction ID, index and status as Integers, then a name
     * String; an element of any other type reaches the listener as null.
     */
    private void parseExtStatusArgument(Object[] array) {
        int params = array.length;
        if (4 == params) {
            Integer transactionId = parseObjToInteger(array[0]);
            Integer index = parseObjToInteger(array[1]);
            Integer status = parseObjToInteger(array[2]);
            String name = parseObjToString(array[3]);
            
            Log.d(TAG, "call ext_status callback function");
            mCallBack.extStatusCallBack(transactionId, index, status, name);
        } else {
            Log.d(TAG, "params count error: 4 != " + params + 
                                        "How do that happend!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
    
    private void parseSignalAckArgument(Object[] array) {
        int params = array.length;
        if (4 == params) {
            Integer id = parseObjToInteger(array[0]);
            Integer mpk = parseObjToInteger(array[1]);
            String action = parseObjToString(array[2]);
            Integer result = parseObjToInteger(array[3]);
            
            Log.d(TAG, "call signal ack callback function, " + 
                    "board id is " + mpk + ", name is " + action);
            mCallBack.signalAckCallBack(id, mpk, action, result);
        } else {
            Log.d(TAG, "params count error: 4 != " + params +
                                        "How do that happend!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
    
    /**
     * Six elements such as {3, "m", "h", "v", 1, 0} become requestHostCallBack(3, "m", "h", "v",
     * 1, 0); a five-element array is only logged.
     */
    private void parseRequestHostArgument(Object[] array) {
        int params = array.length;
        if (6 == params) {
            Integer port = parseObjToInteger(array[0]);
            String model = parseObjToString(array[1]);
            String hw = parseObjToString(array[2]);
            String ver = parseObjToString(array[3]);
            Integer mpk = parseObjToInteger(array[4]);
            Integer led = parseObjToInteger(array[5]);
            
            Log.d(TAG, "call request host callback function for ext board " + port);
            mCallBack.requestHostCallBack(port, model, hw, ver, mpk, led);
        } else {
            Log.d(TAG, "params count error: 6 != " + params + 
                                        "How do that happend!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
    
    private void parseMpkTriggerArgument(Object[] array) {
        int params = array.length;
        if (3 == params) {
            Integer pos = parseObjToInteger(array[0]);
            Integer trigger = parseObjToInteger(array[1]);
            String account = parseObjToString(array[2]);
            
            Log.d(TAG, "call mpk trigger callback function");
            mCallBack.mpkTriggerCallBack(pos, trigger, account);
        } else {
            Log.d(TAG, "params count error: 3 != " + params +
                                        "How do that happend!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
    
    /**
     * Copies exactly four elements into a new Integer array, so {1, 0, "x", 2} reaches
     * listenExtCallBack as {1, 0, null, 2}.
     */
    private void parseListenExtArgument(Object[] array) {
        int params = array.length;
        if (4 == params) {
            Integer[] status = new Integer[4];
            
            for (int i = 0; i < 4; i++) {
                status[i] = parseObjToInteger(array[i]);
            }
            
            Log.d(TAG, "call listen ext callback fucntion");
            mCallBack.listenExtCallBack(status);
        } else {
            Log.d(TAG, "params cout error: 4 != " + params +
                                        "How do that happend!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
    
    /**
     * Gives the same text for a String and null for anything else, including null.
     */
    private String parseObjToString(Object obj) {
        String result = null;
        if (obj instanceof String) {
            result = obj.toString();
        }
        
        return result;
    }
    
    /**
     * Gives an equal Integer for an Integer input and null for any other type or for null; only
     * the instanceof check decides which.
     */
    private Integer parseObjToInteger(Object obj) {
        Integer result = null;
        if (obj instanceof Integer) {
            String str = obj.toString();
            try {
                result = Integer.valueOf(str);
            } catch (NumberFormatException e) {
                Log.e(TAG, "obj to string error: " + e.getMessage());
            }
        }
        
        return result;
    }
    
    private Boolean parseObjToBoolean(Object obj) {
        Boolean result = null;
        if (obj instanceof Boolean) {
            String str = obj.toString();
            result = Boolean.valueOf(str);
        }
        
        return result;
    }
    
    class MessageObj {
        public String cmd;
        public Object[] array;
    }
    
    class MessageHandler extends Handler {
        /**
         * Only callBack posts to this handler, so m.obj here is a MessageObj.
         */
        public void handleMessage(Message m) {
            MessageObj obj = (MessageObj)m.obj;
            handleCallback(obj.cmd, obj.array);
        }
    }

    private DbusExtJNICallBack mCallBack = null;
    private Handler mMsgHandler;
    private static final String TAG = "DbusExtJNI";
    
    /**
     * handleCallback matches these names exactly and case-sensitively; each name selects one
     * parser and one listener method.
     */
    private static final String SIGNAL_OUT_STATUS = "ext_status";
    private static final String SIGNAL_OUT_ACK = "signal_ack";
    private static final String SIGNAL_OUT_REQUEST_HOST = "request_host";
    private static final String SIGNAL_OUT_TRIGGER = "mpk_trigger";
    private static final String SIGNAL_OUT_LISTEN = "listen_ext";
}
