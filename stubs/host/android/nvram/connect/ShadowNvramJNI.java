/*
 * Stand-in for the phone's NVRAM device and its native library (libjni_nvram): NvramJNI's natives
 * over an in-memory key/value map. Unset keys read null; a commit keeps what was set, as the map
 * already is the stored state.
 */
package android.nvram.connect;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NvramJNI.class)
public class ShadowNvramJNI {
	private static final Map<String, String> sValues = new HashMap<String, String>();

	@Implementation
	protected static String nvramGet(String name) {
		return sValues.get(name);
	}

	@Implementation
	protected static void nvramSet(String name, String value) {
		sValues.put(name, value);
	}

	@Implementation
	protected static void nvramCommit() {
	}

	@Resetter
	public static void reset() {
		sValues.clear();
	}
}
