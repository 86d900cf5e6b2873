/*
 * Stand-in for the phone framework's (Android 4.2) android.net.RouteInfo, at compile time
 * only: the members that EthernetDataTracker uses, with plain bodies. On a host the platform's
 * own class is loaded.
 */
package android.net;

import java.net.InetAddress;

public class RouteInfo {
    public RouteInfo(LinkAddress destination, InetAddress gateway) {
    }
}
