package android.nvram.connect;

/**
 * Reads and writes the phone's NVRAM through its native library. Keys are the NV names or
 * numbers; values are strings, and an unset key reads null. Writes take effect for later reads
 * and are made permanent by nvramCommit.
 */
public class NvramJNI {
	static {
		System.loadLibrary("jni_nvram");
	}

	public static native String nvramGet(String name);

	public static native void nvramSet(String name, String value);

	public static native void nvramCommit();
}
