/*
 * Stand-in for the phone framework's (Android 4.2) android.net.LinkCapabilities: the members that
 * EthernetDataTracker uses, with plain bodies. This Android lacks the class, so on a host this
 * stand-in itself loads at run time.
 */
package android.net;

public class LinkCapabilities {
    public LinkCapabilities() {
    }

    public LinkCapabilities(LinkCapabilities source) {
    }
}
