/*
 * Stand-in for the phone framework's (Android 4.2) android.net.NetworkUtils, at compile time
 * only: the members that EthernetDataTracker uses, with plain bodies. On a host the platform's
 * own class is loaded.
 */
package android.net;

import java.net.InetAddress;

public class NetworkUtils {
    public static int enableInterface(String interfaceName) {
        return 0;
    }

    public static int resetConnections(String interfaceName, int mask) {
        return 0;
    }

    public static boolean runDhcp(String interfaceName, DhcpInfoInternal ipInfo) {
        return false;
    }

    public static boolean stopDhcp(String interfaceName) {
        return false;
    }

    public static String getDhcpError() {
        return null;
    }

    public static InetAddress numericToInetAddress(String addrString) {
        return null;
    }

    public static int inetAddressToInt(InetAddress inetAddr) {
        return 0;
    }

    public static int netmaskIntToPrefixLength(int netmask) {
        return 0;
    }
}
