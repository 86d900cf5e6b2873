/*
 * Stand-in for the phone framework's (Android 4.2) android.net.LinkProperties, at compile time
 * only: the members that EthernetDataTracker uses, with plain bodies. On a host the platform's
 * own class is loaded.
 */
package android.net;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkProperties implements Parcelable {
    public LinkProperties() {
    }

    public LinkProperties(LinkProperties source) {
    }

    public void setInterfaceName(String iface) {
    }

    public String getInterfaceName() {
        return null;
    }

    public void setHttpProxy(ProxyProperties proxy) {
    }

    public ProxyProperties getHttpProxy() {
        return null;
    }

    public void clear() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
