/*
 * Stand-in for the phone framework's (Android 4.2) android.net.DhcpInfoInternal: the members that
 * EthernetDataTracker uses, with plain bodies. This Android lacks the class, so on a host this
 * stand-in itself loads at run time.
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
