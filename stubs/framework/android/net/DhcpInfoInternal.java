/*
 * Stand-in for the phone framework's (Android 4.2) android.net.DhcpInfoInternal, at compile time
 * only: the members that EthernetDataTracker uses, with plain bodies. On a host the platform's
 * own class is loaded.
 */
package android.net;

public class DhcpInfoInternal {
    public String ipAddress;
    public int prefixLength;
    public String dns1;
    public String dns2;
    public String dns3;
    public String dns4;
    public String serverAddress;
    public int leaseDuration;

    public void addRoute(RouteInfo routeInfo) {
    }

    public LinkAddress makeLinkAddress() {
        return null;
    }

    public LinkProperties makeLinkProperties() {
        return null;
    }

    public DhcpInfo makeDhcpInfo() {
        return null;
    }
}
