/*
 * Stand-in for the extension board's native D-Bus glue (libjni_dbus_ext): DbusExtJNI's natives on
 * the in-process bus of ShadowDbusJNI. Every signal on the bus reaches each extension connection
 * through its own callBack; its sendDbusSignal goes out on that bus. The transaction id is kept as
 * set, and each board's status as its last ext_status signal gave it; the bus has no listen service
 * to start.
 */
package android.dbus.connect;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(DbusExtJNI.class)
public class ShadowDbusExtJNI {
	private static final List<ShadowDbusExtJNI> sConnections = new ArrayList<ShadowDbusExtJNI>();
	private static final Map<Integer, Integer> sStatus = new HashMap<Integer, Integer>();
	private static int sTransactionId;

	@RealObject
	private DbusExtJNI mRealObject;

	@Implementation
	public void initDbus() {
		sConnections.add(this);
	}

	@Implementation
	public int sendDbusSignal(String sigName, Object[] array) {
		ShadowDbusJNI.broadcast(null, null, sigName, array);
		return 0;
	}

	@Implementation
	public int getDbusStatus(int index) {
		Integer status = sStatus.get(index);
		return status == null ? 0 : status;
	}

	@Implementation
	public boolean setTransactionsID(int id) {
		sTransactionId = id;
		return true;
	}

	@Implementation
	public int getTransactionsID() {
		return sTransactionId;
	}

	@Implementation
	public void startListenService(boolean start, int id) {
	}

	static void deliver(String sigName, Object[] array) {
		if ("ext_status".equals(sigName) && array.length == 4 && array[1] instanceof Integer
				&& array[2] instanceof Integer) {
			sStatus.put((Integer) array[1], (Integer) array[2]);
		}
		for (ShadowDbusExtJNI connection : new ArrayList<ShadowDbusExtJNI>(sConnections)) {
			ReflectionHelpers.callInstanceMethod(connection.mRealObject, "callBack",
					from(String.class, sigName), from(Object[].class, array));
		}
	}

	@Resetter
	public static void reset() {
		sConnections.clear();
		sStatus.clear();
		sTransactionId = 0;
	}
}
