package android.dbus.connect;

/**
 * Answers the method calls addressed to a DbusJNI connection; the returned array is the reply.
 */
public interface DbusJNIReturnMethod {
	Object[] callBack(String name, Object[] args);
}
