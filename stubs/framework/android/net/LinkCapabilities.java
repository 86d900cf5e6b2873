/*
 * Stand-in for the phone framework's (Android 4.2) android.net.LinkCapabilities, at compile time
 * only: the members that EthernetDataTracker uses, with plain bodies. On a host the platform's
 * own class is loaded.
 */
package android.net;

public class LinkCapabilities {
    public LinkCapabilities() {
    }

    public LinkCapabilities(LinkCapabilities source) {
    }
}
