/*
 * Stores VPN profiles as serialized objects, one per directory under the data directory, and
 * clears VPN state held in NvRAM and system properties. getProfileDir picks each directory: the
 * profile key, or the single "running" directory when the running flag is set, so only one running
 * profile is kept at a time. Saving writes the profile's .pobj file there, and getVpnProfile reads
 * it back, accepting it only when its key matches the directory name unless status checking is
 * requested. isRunningVpn compares the running copy's key with a given key, and clearRunningVpn
 * resets NvRAM and properties before deleting the running directory.
 */
package com.android.internal.net;

import android.nvram.connect.NvramJNI;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class VpnStorage {

    public static final String TAG = "Vpn";
    // ++ system properties and NvRAM keys
    public static final String VPN_DNS1 = "net.vpn.dns1";
    public static final String VPN_DNS2 = "net.vpn.dns2";
    public static final String VPN_IPADDRESS = "net.vpn.ipaddress";
    public static final String VPN_GATEWAY = "net.vpn.gateway";
    public static final String VPN_CONNECTING = "net.vpn.connecting";

    /**
     * NvRAM keys, used as they stand by the reset methods below; VPN_ENABLED is the one set to "0"
     * rather than emptied.
     */
    public static final String VPN_ENABLED = "7050";
    public static final String VPN_ARG1 = "7051";
    public static final String VPN_IP = "vpn_ip";
    public static final String VPN_ARG2 = "7052";

    public static final String VPN_DEVICE = "vpn_device";
    // -- system properties and NvRAM keys

    public static final String PROFILE_OBJ_FILE = ".pobj";
    /**
     * Each profile directory sits directly under this path, named by the profile key or "running".
     */
    public static final String PROFILES_ROOT = Environment.getDataDirectory().getPath()
                                               + "/misc/vpn/profiles";
    public  static final int EVENT_CONNECTED          = 0;
    public  static final int EVENT_DISCONNECTED       = 1;
    public  static final int EVENT_NEWDEV             = 2;
    public  static final int EVENT_REMDEV             = 3;
    public  static final String VPN_STATE_CHANGED_ACTION = "android.net.vpn.VPN_STATE_CHANGED";
    public  static final String EXTRA_VPN_STATE = "vpn_state";
    public  static final String EXTRA_BASE_WAN  = "base_wan";

    private static final boolean debug = true;

    /**
     * Creates the directory if needed, then overwrites any earlier .pobj file; the stream is
     * closed in finally and an IOException reaches the caller. With running true the key does not
     * affect the path.
     */
    public static void saveProfileToStorage(VpnProfile p, boolean running) throws IOException {
        File dir = new File(getProfileDir(p.key, running));
        if (!dir.exists())
            dir.mkdirs();
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(
                                    new File(dir, PROFILE_OBJ_FILE)));
        try {
            os.writeObject(p);
            os.flush();
        } finally {
            os.close();
        }
    }

    public static void removeProfileFromStorage(String name, boolean running) {
        File dir = new File(getProfileDir(name, running));
        deleteFile(dir, true);
    }

    /**
     * Returns false for a null or empty key or when no running file exists; otherwise true only
     * when the stored profile's key equals key.
     */
    public static boolean isRunningVpn(String key) {
        if ((key == null) || (key.length() <= 0)) {
            return false;
        }
        File file = new File(getProfileDir("", true), PROFILE_OBJ_FILE);
        if (!file.exists()) {
            return false;
        }
        // statusChk is true because the directory is named "running", not by the key, so the id
        // check would reject the profile.
        VpnProfile p = getVpnProfile(file, "running", true);
        if(null!= p) {
            if(p.key.equals(key)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Empties every VPN NvRAM entry, sets the enabled flag to "0", commits, then blanks the four
     * net.vpn properties.
     */
    public static void resetVpnStatus() {

        NvramJNI.nvramSet(VPN_DEVICE, "");
        NvramJNI.nvramSet(VPN_ENABLED, "0");
        NvramJNI.nvramSet(VPN_ARG1, "");
        NvramJNI.nvramSet(VPN_IP, "");
        NvramJNI.nvramSet(VPN_ARG2, "");
        NvramJNI.nvramCommit();

        SystemProperties.set(VPN_IPADDRESS,"");
        SystemProperties.set(VPN_DNS1,"");
        SystemProperties.set(VPN_DNS2,"");
        SystemProperties.set(VPN_GATEWAY,"");
    }

    /**
     * Like resetVpnStatus but keeps VPN_ENABLED and VPN_ARG1, clearing only the connection values.
     */
    public static void resetVpnConnectStatus() {

        NvramJNI.nvramSet(VPN_DEVICE, "");
        NvramJNI.nvramSet(VPN_IP, "");
        NvramJNI.nvramSet(VPN_ARG2, "");
        NvramJNI.nvramCommit();

        SystemProperties.set(VPN_IPADDRESS,"");
        SystemProperties.set(VPN_DNS1,"");
        SystemProperties.set(VPN_DNS2,"");
        SystemProperties.set(VPN_GATEWAY,"");
    }

    public static void clearRunningVpn() {
        // Delete the old running VPN record from the storage.
        resetVpnStatus();
        removeProfileFromStorage("", true);
    }

    /**
     * Returns null when the file is missing, when reading fails (logged), or when statusChk is
     * false and the key does not match dir. For example, a profile with key "abc" read with dir
     * "abc" passes, while key "xyz" fails.
     */
    public static VpnProfile getVpnProfile(File file, String dir, boolean statusChk) {
        if (!file.exists())
            return null;

        try {
            ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
            VpnProfile p;
            try {
                p = (VpnProfile)is.readObject();
            } finally {
                is.close();
            }

            if (statusChk || ((p != null) && checkIdConsistency(dir, p)))
                return p;
        } catch (Exception e) {
            myDebug(TAG, e.toString());
        }
        return null;
    }

    /**
     * getProfileDir("abc", false) gives PROFILES_ROOT + "/abc"; with status true any name gives
     * PROFILES_ROOT + "/running".
     */
    public static String getProfileDir(String profileName, boolean status) {
        String filePath = "";
        String file = "";
        if(status) {
            file = "running";
            filePath = PROFILES_ROOT + "/" + file;
            return filePath;
        }
        else {
        	return PROFILES_ROOT + "/" + profileName;
        }
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete; deleteDir
     * only affects the top entry, since children are always removed. Results of delete are not
     * checked.
     */
    private static void deleteFile(File dir, boolean deleteDir) {
        myDebug(TAG, "deleteFile()");
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteFile(child, true);
                myDebug(TAG, "child()");
            }
        }
        if (deleteDir) {
            dir.delete();
            myDebug(TAG, "self()");
        }
    }

    private static boolean checkIdConsistency(String dirId, VpnProfile p) {
        String id = p.key;
        if (!dirId.equals(id)) {
            myDebug(TAG, "ID inconsistent: " + dirId + " vs " + id);
            return false;
        }
        return true;
    }
    /**
     * Logs at debug level only while the debug flag is set, which is constant true here.
     */
    private static void myDebug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
