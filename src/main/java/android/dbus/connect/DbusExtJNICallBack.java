package android.dbus.connect;

/**
 * Receives the extension board's signals, decoded by DbusExtJNI. An argument of the wrong type
 * arrives as null.
 */
public interface DbusExtJNICallBack {
	void extStatusCallBack(Integer transactionId, Integer index, Integer status, String name);

	void signalAckCallBack(Integer id, Integer mpk, String action, Integer result);

	void requestHostCallBack(Integer port, String model, String hw, String ver, Integer mpk, Integer led);

	void mpkTriggerCallBack(Integer pos, Integer trigger, String account);

	void listenExtCallBack(Integer[] status);
}
