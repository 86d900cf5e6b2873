/*
 * Stand-in for the phone framework's (Android 4.2) android.net.NetworkStateTracker: the members that
 * EthernetDataTracker uses, with plain bodies. This Android lacks the class, so on a host this
 * stand-in itself loads at run time.
 */
package android.net;

public interface NetworkStateTracker {
    boolean teardown();

    boolean reconnect();

    boolean setRadio(boolean turnOn);

    boolean isAvailable();

    int startUsingNetworkFeature(String feature, int callingPid, int callingUid);

    int stopUsingNetworkFeature(String feature, int callingPid, int callingUid);

    void setUserDataEnable(boolean enabled);

    void setPolicyDataEnable(boolean enabled);

    NetworkInfo getNetworkInfo();

    LinkProperties getLinkProperties();

    LinkCapabilities getLinkCapabilities();

    void setDependencyMet(boolean met);

    String getTcpBufferSizesPropName();

    int getDefaultGatewayAddr();

    boolean isDefaultRouteSet();

    void defaultRouteSet(boolean enabled);

    void captivePortalCheckComplete();
}
