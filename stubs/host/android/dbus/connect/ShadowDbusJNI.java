/*
 * Stand-in for the D-Bus daemon and the phone's native D-Bus glue (libjni_dbus): DbusJNI's natives
 * over one in-process bus. A connection is named by the object path its constructor gets. A signal
 * goes to every connection whose filter matches its interface or object path (no filter: every
 * connection), through the receiver's own callBack, so it is handled on the receiver's looper. A
 * method call goes to the connections of the destination's name in turn, newest first, through
 * their returnMethod, and gets the first reply that is not null.
 * The host's part of a test makes method calls with call().
 */
package android.dbus.connect;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(DbusJNI.class)
public class ShadowDbusJNI {
	private static final List<ShadowDbusJNI> sConnections = new ArrayList<ShadowDbusJNI>();

	@RealObject
	private DbusJNI mRealObject;
	private String mName;
	private String mFilter;

	@Implementation
	protected void initDbus(String objPath) {
		mName = objPath;
		sConnections.add(this);
	}

	@Implementation
	protected void initDbusWithInterface(String objPath, String interfacePath) {
		initDbus(objPath);
		mFilter = interfacePath;
	}

	@Implementation
	protected void setDbusFilter(String filterPath, Boolean filterSet) {
		mFilter = filterSet ? filterPath : null;
	}

	@Implementation
	public void sendDbusSignal(String objPath, String interfaceName, String signalName, Object[] array) {
		broadcast(objPath, interfaceName, signalName, array);
	}

	@Implementation
	public void sendDbusMethodCall(String destination, String path, String iface, String method,
			Object[] array) {
		call(destination, method, array);
	}

	/** The first element of the reply, when it is an int; -1 when nobody answers. */
	@Implementation
	public int requestIdleLineFromGsPhone(String destination, String path, String iface, String method,
			Object[] array) {
		Object[] reply = call(destination, method, array);
		if (reply != null && reply.length > 0 && reply[0] instanceof Integer) {
			return (Integer) reply[0];
		}
		return -1;
	}

	/** Sends a signal to every matching connection, and to the extension board's connections. */
	public static void broadcast(String objPath, String interfaceName, String signalName, Object[] array) {
		for (ShadowDbusJNI connection : new ArrayList<ShadowDbusJNI>(sConnections)) {
			String filter = connection.mFilter;
			if (filter == null || filter.equals(interfaceName) || filter.equals(objPath)) {
				ReflectionHelpers.callInstanceMethod(connection.mRealObject, "callBack",
						from(String.class, signalName), from(Object[].class, array));
			}
		}
		ShadowDbusExtJNI.deliver(signalName, array);
	}

	/** Calls a method on the connections named destination; null when none of them answers. */
	public static Object[] call(String destination, String method, Object[] args) {
		for (int i = sConnections.size() - 1; i >= 0; i--) {
			ShadowDbusJNI connection = sConnections.get(i);
			if (connection.mName.equals(destination)) {
				Object[] reply = ReflectionHelpers.callInstanceMethod(connection.mRealObject, "returnMethod",
						from(String.class, method), from(Object[].class, args));
				if (reply != null) {
					return reply;
				}
			}
		}
		return null;
	}

	/** The name the connection got from its constructor. */
	public static String nameOf(DbusJNI bus) {
		for (ShadowDbusJNI connection : sConnections) {
			if (connection.mRealObject == bus) {
				return connection.mName;
			}
		}
		return null;
	}

	@Resetter
	public static void reset() {
		sConnections.clear();
	}
}
