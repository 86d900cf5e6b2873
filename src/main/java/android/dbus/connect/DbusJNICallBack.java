package android.dbus.connect;

/**
 * Receives the signals of a DbusJNI connection, with the signal's name and arguments, on the
 * thread that built the connection.
 */
public interface DbusJNICallBack {
	void callBack(String sig, Object[] array);
}
