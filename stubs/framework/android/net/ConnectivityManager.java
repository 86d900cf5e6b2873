/*
 * Stand-in for the phone framework's (Android 4.2) android.net.ConnectivityManager, at compile time
 * only: the members that EthernetDataTracker uses, with plain bodies. On a host the platform's
 * own class is loaded.
 */
package android.net;

import android.content.Context;

public class ConnectivityManager {
    public static final int TYPE_ETHERNET = 9;

    public static String getAlternateDns1() {
        return null;
    }

    public static String getAlternateDns2() {
        return null;
    }

    public static String getEthMac() {
        return null;
    }

    public static void sendNetworkConnectingBroadcast(Context context) {
    }

    public void sendPPPoEStoppedBroadcast(boolean stopped) {
    }
}
