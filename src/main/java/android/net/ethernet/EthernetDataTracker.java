/*
 * Tracks eth0 for the connectivity service as one shared instance. startMonitoring must run first,
 * because it wires in the network management service, the ethernet and Wi-Fi managers, a settings
 * observer and the broadcast receivers. Interface events arrive through InterfaceObserver and are
 * serialized on mLock. They drive connectNetwork, which brings the link up with DHCP, PPPoE or a
 * static address from the saved config, or clearLinks, which tears it all down. Results go to the
 * connectivity handler as NetworkInfo messages and to apps as a sticky STATE_CHANGE broadcast with
 * an integer event code. The static flags are shared between binder, DHCP, timer and receiver
 * threads, and the Wi-Fi state read from nvram gates most transitions.
 */
package android.net.ethernet;

import android.app.ActivityManagerNative;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.gs.service.GsPhoneProxy;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.DhcpInfoInternal;
import android.net.INetworkManagementEventObserver;
import android.net.InterfaceConfiguration;
import android.net.LinkCapabilities;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.NetworkStateTracker;
import android.net.NetworkUtils;
import android.net.ProxyProperties;
import android.net.RouteInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nvram.connect.NvramJNI;
import android.os.Handler;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.base.module.device.DevStateManager;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track the state of Ethernet connectivity. All event handling is done here,
 * and all changes in connectivity state are initiated here.
 * 
 * @hide
 */
public class EthernetDataTracker implements NetworkStateTracker {
    private static final String   TAG                   = "EthernetDataTracker";
    private static final String   NETWORKTYPE           = "ETHERNET";
    /**
     * System property that keeps the last known link state. The constructor reads it once, and
     * interfaceLinkStateChanged rewrites it each time mLinkUp flips.
     */
    private static final String   LINK_PROP             = "net.eth.linkup";

    /**
     * Starts true, so the first reconnect call gets past its teardown check. teardown sets it and
     * reconnect clears it just before connecting.
     */
    private AtomicBoolean         mTeardownRequested    = new AtomicBoolean(true);
    private AtomicBoolean         mPrivateDnsRouteSet   = new AtomicBoolean(false);
    private AtomicInteger         mDefaultGatewayAddr   = new AtomicInteger(0);
    private AtomicBoolean         mDefaultRouteSet      = new AtomicBoolean(false);

    private Context               mContext;
    private WifiManager           mWifiManager;
    private EthernetManager       mEthManage;
    private Handler               mCsHandler;
    private LinkProperties        mLinkProperties;
    private LinkCapabilities      mLinkCapabilities;
    private NetworkInfo           mNetworkInfo;
    /**
     * Static, so every instance shares it. It is seeded from LINK_PROP and changed by link events,
     * interfaceAdded, interfaceRemoved, dbChanged and reconnect. connectNetwork starts no
     * addressing while it is false.
     */
    private static boolean        mLinkUp               = false;
    /**
     * True from the moment a connect starts until link loss or teardown. reconnect refuses to
     * start while it is set.
     */
    private static boolean        mEthConnecting        = false;
    /**
     * True only while mDhcpRenewEndReceiver is registered, so stopDhcp unregisters it once per
     * registration.
     */
    private static boolean        mDhcpRenewing         = false;

    private InterfaceObserver     mInterfaceObserver;
    private INetworkManagementService mNMService;

    /**
     * Interface that carries ethernet traffic: eth0, a VLAN sub-interface named eth0.<n>, or the
     * name in the saved config. clearLinks, interfaceRemoved and dbChanged reset it to eth0.
     */
    private static String         mIface                = "eth0";
    /**
     * Interface the DHCP client was started on. It is kept apart from mIface so that stopDhcp and
     * renewFresh address the running client even after mIface has changed.
     */
    private static String         mDhcpIface            = "eth0";
    private static String         mPreDhcpIface         = "eth0";

    /**
     * Snapshots of nvram keys 51 and 87, taken at class load and refreshed by startMonitoring and
     * startVlan. dbChanged compares them with the live values to see whether these settings
     * changed.
     */
    private static String         mVlanTag              = NvramJNI.nvramGet("51");
    private static String         mVlanPri              = NvramJNI.nvramGet("87");
    /**
     * Guards interface state transitions. Each observer callback takes it, and
     * waitForLinkProperties waits on it.
     */
    protected final Object        mLock                 = new Object();
    /**
     * Last status seen on the tracked interface (1 up, 0 down). It is used to count up-to-down
     * transitions into :eth_discon_num. The static counters start again from 0 each time the
     * process loads the class.
     */
    private static int            mEthernetConnectState = 0;
    private static int            mEthernetDisconnectCount = 0;
    /**
     * Same scheme as the status pair above, applied to carrier events and stored under
     * :eth_dislink_num.
     */
    private static int            mEthernetLinkState = 0;
    private static int            mEthernetDislinkCount    = 0;

    private DBObserver mDBObserver;
    /**
     * Addressing data for the current link, rebuilt by DHCP, PPPoE, static config or a renewal.
     * clearLinks replaces it with an empty object, not null.
     */
    private DhcpInfoInternal    mDhcpInfoInternal;
    /**
     * Loop flag for the DHCP worker thread. stopDhcp clears it, so the retry loop ends after its
     * current attempt.
     */
    private static boolean        mDhcpRunning  = false;

    // Ethernet dhcp renew end event
    private static final IntentFilter mdhcpFilter  = new IntentFilter(
                                                           "android.net.conn.DHCP_RENEW_END");
    // Delays handling of settings changes
    private Timer           mSettingsTimer    = null;

    /**
     * Binder stub registered with the network management service. It forwards the four interface
     * events to the tracker's private handlers on the binder thread and drops quota and activity
     * events.
     */
    private static class InterfaceObserver extends INetworkManagementEventObserver.Stub {
        private EthernetDataTracker mTracker;

        InterfaceObserver(EthernetDataTracker tracker) {
            super();
            mTracker = tracker;
        }

        public void interfaceStatusChanged(String iface, boolean up) {
            Log.i(TAG, "Interface status changed: " + iface + (up ? " up" : " down"));
            mTracker.interfaceStatusChanged(iface, up);
        }

        public void interfaceLinkStateChanged(String iface, boolean up) {
            Log.i(TAG, "Interface linkstate changed: " + iface + (up ? " up" : " down"));
            mTracker.interfaceLinkStateChanged(iface, up);
        }

        public void interfaceAdded(String iface) {
            Log.i(TAG, "Interface added: " + iface);
            mTracker.interfaceAdded(iface);
        }

        public void interfaceRemoved(String iface) {
            Log.i(TAG, "Interface removed: " + iface);
            mTracker.interfaceRemoved(iface);
        }

        public void limitReached(String limitName, String iface) {
            // Ignored
        }

        public void interfaceClassDataActivityChanged(String label, boolean active) {
            // Ignored
        }
    }

    /**
     * Created lazily by getInstance under the class lock and never replaced.
     */
    private static EthernetDataTracker mInstance = null;

    /**
     * The network starts unavailable with a teardown requested, so nothing counts as connected
     * before the first event. mLinkUp resumes the value kept in LINK_PROP.
     */
    private EthernetDataTracker() {
        mNetworkInfo = new NetworkInfo(ConnectivityManager.TYPE_ETHERNET, 0, NETWORKTYPE, "");
        mLinkProperties = new LinkProperties();
        mLinkCapabilities = new LinkCapabilities();
        mLinkUp = SystemProperties.getBoolean(LINK_PROP, false);

        mNetworkInfo.setIsAvailable(false);
        setTeardownRequested(true);
    }

    /**
     * Return the singleton instance of the <code>EthernetDataTracker</code>.
     */
    public static synchronized EthernetDataTracker getInstance() {
        if (mInstance == null) {
            mInstance = new EthernetDataTracker();
        }
        return mInstance;
    }

    /**
     * Registers a new interface with EthernetManager, which may refuse it and end the handling.
     * When an eth0.<n> interface appears and a VLAN tag is configured, mLinkUp is forced false and
     * clearLinks drops eth0's addressing before the switch. Only names containing eth0 become
     * mIface.
     */
    private void interfaceAdded(String iface) {
        synchronized (mLock) {
            if (mEthManage.addInterfaceToService(iface) == false) {
                return;

            }

            if (iface.startsWith("eth0.") && checkVLan()) {
                mLinkUp = false;
                Log.i(TAG, "mLinkUp: " + mLinkUp);

                clearLinks();
            }

            // Java monitors are reentrant, so taking mLock again here does not block. For example,
            // eth0.5 passes this check, while wlan0 returns after being registered.
            synchronized (mLock) {
                if (!iface.contains("eth0")) {
                    return;
                }
                mIface = iface;
            }

            // Brings up the interface just adopted as mIface.
            NetworkUtils.enableInterface(mIface);
        }
    }

    /**
     * Unregisters the interface. For eth0 names it also clears addressing and falls back to plain
     * eth0 with the link assumed up. If the removed interface was eth0.<n> and no VLAN tag is
     * configured any more, it reconnects over eth0 unless Wi-Fi is on.
     */
    private void interfaceRemoved(String iface) {
        synchronized (mLock) {
            mEthManage.removeInterfaceFormService(iface);
            if (!iface.contains("eth0")) {
                return;
            }

            // clear link
            clearLinks();
            synchronized (mLock) {
                mIface = "eth0";
                // Set true without checking carrier, so the connectNetwork call below passes its
                // mLinkUp check.
                mLinkUp = true;
            }

            if (iface.startsWith("eth0.") && !checkVLan()) {
                if (!isWifiStillRunning()) {
                    connectNetwork(true);
                }
            }
        }
    }

    /**
     * Handles admin up or down of the tracked interface, or of ppp10 when PPPoE runs over eth0. Up
     * events are ignored while Wi-Fi is on. An up event for ppp10 first builds link properties
     * from the PPPoE properties. Each up event then blocks in waitForLinkProperties until an
     * interface name is set, so the CONNECTED message carries filled-in link properties.
     */
    private void interfaceStatusChanged(String iface, boolean up) {
        synchronized (mLock) {
            // if wifi still running when up is true, do not clear eth0's state.
            if (isWifiStillRunning() && up) {
                return;
            }

            // && binds tighter than ||, so this reads (ppp10 over eth0) or (mIface matches iface).
            // matches treats iface as a regular expression; for a plain name such as eth0 it is an
            // exact comparison.
            if ("ppp10".equals(iface) && "eth0".equals(SystemProperties.get("net.based.dev")) || mIface.matches(iface)) {
                // PPP events are dropped unless nvram network_status mentions ppp; see
                // isCurrentEvent.
                if (!isCurrentEvent(iface)) {
                    return;
                }

                if ("ppp10".equals(iface) && up) {
                    makePPPoELinkPro();
                }

                if (up) {
                    mEthConnecting = true;
                    waitForLinkProperties();
                } else {
                    mEthConnecting = false;
                }

                NetworkInfo.DetailedState state = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
                // Event codes for the sticky STATE_CHANGE intent: 6 goes with CONNECTED and 5 with
                // DISCONNECTED, and 6 also triggers the speed signal in sendStateBroadcast.
                int event = up ? 6 : 5;

                // Counts only up-to-down transitions, so a second down in a row changes nothing.
                // Example: up, down, down gives one increment, stored as "1".
                if (mEthernetConnectState == 1 && !up) {
                    mEthernetDisconnectCount ++;
                    NvramJNI.nvramSet(":eth_discon_num", "" + mEthernetDisconnectCount);
                }
                mEthernetConnectState = up ? 1 : 0;

                // The handler message is queued before the broadcast goes out.
                sendStateMessage(state);
                sendStateBroadcast(event);
            }
        }
    }

    /**
     * Reports Wi-Fi as on when nvram key 7800 holds "1". The net.wifi.test property set to "1"
     * forces false. Any exception is logged and reported as false, and the return inside finally
     * ends the method with that value.
     */
    private boolean isWifiStillRunning() {
        boolean isWifiRunning = false;

        try {
            String iface = SystemProperties.get("net.wifi.test");
            if ("1".equals(iface)) {
                return isWifiRunning;
            }

            String status = NvramJNI.nvramGet("7800");
            if ("1".equals(status)) {
                isWifiRunning = true;
                Log.i(TAG, "Wifi is On");
            }
        } catch (Exception ex) {
            Log.e(TAG, "isWifiStillRunning():" + ex.toString());
        } finally {
            return isWifiRunning;
        }
    }

    /**
     * Polls every 100 ms until mLinkProperties has an interface name. runDhcp, renewFresh,
     * makePPPoELinkPro and the static branch of connectNetwork set that name. There is no time
     * limit. The caller must hold mLock, as interfaceStatusChanged does, because Object.wait needs
     * the monitor.
     */
    private void waitForLinkProperties() {
        while (mLinkProperties.getInterfaceName() == null) {
            try {
                // waiting on mLock releases it, so the callbacks that bring the link up can run
                mLock.wait(100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Full teardown. It stops DHCP and PPPoE, strips addresses and sockets from mIface, and
     * replaces DHCP info, link properties and NetworkInfo with empty, unavailable, DISCONNECTED
     * values, then broadcasts event 5. mIface is reset to eth0 only after the interface calls, so
     * they act on the interface that was active.
     */
    private void clearLinks() {
        stopDhcp();
        stopPPPoE();

        try {
            mNMService.clearInterfaceAddresses(mIface);
            NetworkUtils.resetConnections(mIface, 0);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e);
        }

        mDhcpInfoInternal = new DhcpInfoInternal();

        mLinkProperties.clear();
        // A new NetworkInfo object replaces the one already sent to the connectivity handler. This
        // method broadcasts the new state but sends no handler message.
        mNetworkInfo = new NetworkInfo(ConnectivityManager.TYPE_ETHERNET, 0, NETWORKTYPE, "");
        mNetworkInfo.setDetailedState(NetworkInfo.DetailedState.DISCONNECTED, null, null);
        mNetworkInfo.setIsAvailable(false);
        sendStateBroadcast(5);
        mIface = "eth0";
    }

    /**
     * Non-PPP names always pass. A PPP name passes only when nvram network_status contains ppp,
     * ignoring case. A null or empty status becomes a single space, which never matches. Example:
     * "PPPoE" lowercases to "pppoe", so ppp10 passes; "DHCP" rejects it.
     */
    private boolean isCurrentEvent(String iface) {
        String status = NvramJNI.nvramGet("network_status");
        String tmp = " ";
        if (status != null && !status.equals("")) {
            tmp = status.toLowerCase();
        }

        if (iface.contains("ppp") && !tmp.contains("ppp")) {
            return false;
        }

        return true;
    }

    /**
     * Handles carrier up and down. Carrier up on eth0, with CheckLink returning 1, turns Wi-Fi off
     * unless nvram says Wi-Fi is on or the test property is set. Events on the tracked interface
     * update the counters and LINK_PROP, then connect or clear links only when mLinkUp really
     * changes. After mLock is released, a carrier loss on eth0 outside test mode clears links and
     * enables Wi-Fi if CheckLink returns 0 and Wi-Fi is off.
     */
    private void interfaceLinkStateChanged(String iface, boolean up) {
        synchronized (mLock) {
            if (!isCurrentEvent(iface)) {
                return;
            }

            try {
                String testBackup = SystemProperties.get("net.wifi.test");
                if (up && (!("1".equals(testBackup)))) {
                    if (iface.endsWith("eth0")) {
                        if (mEthManage.CheckLink("eth0") == 1) {
                            if (!isWifiStillRunning()) {
                                mWifiManager.setWifiEnabled(false);
                                // Short pause after asking Wi-Fi to turn off, before the link
                                // event goes on.
                                Thread.sleep(100);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // This check is an exact match on eth0, so carrier events on eth0.<n> send no
            // broadcast here. 7 is sent for up and 8 for down.
            if (iface.equals("eth0")) {
                int event = up ? 7 : 8;
                sendStateBroadcast(event);
            }

            if (mIface.matches(iface)) {
                if (mEthernetLinkState == 1 && !up) {
                    mEthernetDislinkCount ++;
                    NvramJNI.nvramSet(":eth_dislink_num", "" + mEthernetDislinkCount);
                }
                mEthernetLinkState = up ? 1 : 0;

                Log.d(TAG, "up=" + up + " mLinkUp=" + mLinkUp);
                // Repeated events with the same state stop here, after the counters above are
                // updated, so a second up does not restart DHCP.
                if (mLinkUp == up) {
                    return;
                }

                SystemProperties.set(LINK_PROP, String.valueOf(up));
                mLinkUp = up;
                Log.i(TAG, "mLinkUp: " + mLinkUp);
                
                // Carrier up while Wi-Fi is on only records the link state and LINK_PROP; it does
                // not connect.
                if (isWifiStillRunning() && up) {
                    return;
                }

                if (up) {
                    connectNetwork(true);
                } else {
                    Log.i(TAG, "ethernet linkdown," + mIface + ":" + mDhcpIface);
                    clearLinks();
                }
            }
        }

        // Runs after the first lock is released. endsWith("eth0") matches eth0 but not eth0.<n>
        // sub-interfaces.
        if (!up && ActivityManagerNative.isSystemReady() && iface.endsWith("eth0")) {
            synchronized (mLock) {
                try {
                    mEthConnecting = false;

                    if ("1".equals(SystemProperties.get("net.wifi.test"))) {
                        return;
                    }

                    // CheckLink returning 0 is handled as eth0 having no link, as in
                    // mAteTestReceiver. Only then is ethernet cleared and Wi-Fi enabled.
                    if (mEthManage.CheckLink("eth0") == 0) {
                        // Do not turn off ethernet if wifi is enabled.
                        if (!isWifiStillRunning()) {
                            clearLinks();
                            mWifiManager.setWifiEnabled(true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Watches the Settings.Secure key eth_changed and debounces bursts. Each change cancels any
     * pending timer and schedules dbChanged 500 ms later on a new Timer thread, so only the last
     * change in a burst runs it. It registers itself in its constructor, so mContext must already
     * be set, as startMonitoring ensures.
     */
    private class DBObserver extends ContentObserver {
        public DBObserver(Handler handler) {
            super(handler);

            ContentResolver cr = mContext.getContentResolver();
            cr.registerContentObserver(Settings.Secure.getUriFor("eth_changed"), false, this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.i(TAG, "in onChange()");

            // Only logged; the change is handled whatever the link state.
            if (!mLinkUp) {
                Log.i(TAG, "mLinkUp = false");
            }

            // Cancelling drops the pending dbChanged run and ends that Timer's thread.
            if (mSettingsTimer != null) {
                mSettingsTimer.cancel();
                mSettingsTimer.purge();
                mSettingsTimer = null;
            }

            mSettingsTimer = new Timer();
            try {
                mSettingsTimer.schedule(new TimerTask() {
                    public void run() {
                        Log.i(TAG, "called from onChange()");
                        dbChanged();
                    }
                }, 500);
            } catch (IllegalStateException ise) {
                Log.e(TAG, "onChange() " + ise.toString());
            }

        }
    }

    /**
     * Runs on a Timer thread without taking mLock. If keys 51 or 87 differ from their snapshots,
     * it may first switch the PC port mode, then calls startVlan and falls back to a plain eth0
     * connect when startVlan returns false. If they match, it reconnects with the saved
     * configuration unless Wi-Fi is on.
     */
    private void dbChanged() {
        // when the VLAN settings changed, switch the PC port mode
        if (!TextUtils.equals(mVlanTag, NvramJNI.nvramGet("51")) || !TextUtils.equals(mVlanPri, NvramJNI.nvramGet("87"))) {
            DevStateManager dev_state = (DevStateManager) mContext.getSystemService("dev_state_service");
            if (dev_state != null) {
                int pc_port_mode = -1;
                try {
                    String temp = NvramJNI.nvramGet("1348");
                    // A missing or empty value under key 1348 is written back as "0" and
                    // committed, so the mode defaults to 0. A non-numeric value throws inside the
                    // try and leaves -1, which skips setPCPortMode.
                    if (!("".equals(temp)) && !TextUtils.isEmpty(temp)) {
                        pc_port_mode = Integer.valueOf(temp);
                    } else {
                        NvramJNI.nvramSet("1348", "0");
                        NvramJNI.nvramCommit();
                        pc_port_mode = 0;
                    }
                } catch (Exception ex) {
                }

                // Only mode 0 leads to setPCPortMode(3); any other stored mode leaves the port
                // alone.
                if (pc_port_mode == 0) {
                    dev_state.setPCPortMode(3);
                }
            }
        }

        // The snapshots still hold the old values here, because on this path only startVlan
        // refreshes them.
        if (TextUtils.equals(mVlanTag, NvramJNI.nvramGet("51")) && TextUtils.equals(mVlanPri, NvramJNI.nvramGet("87"))) {
            if (!isWifiStillRunning()) {
                Log.i(TAG, "in dbChanged(), start connectNetwork");
                connectNetwork(true);
            }
        } else {
            Log.i(TAG, "in dbChanged(), start/stop vlan");
            if (!startVlan()) {
                if (!isWifiStillRunning()) {
                    // startVlan returned false because Wi-Fi is on or because both the old and new
                    // tags are empty by isEmpty. The Wi-Fi check covers the first case. The second
                    // falls back to eth0 with the link assumed up, so connectNetwork proceeds.
                    mIface = "eth0";
                    mLinkUp = true;
                    connectNetwork(true);
                }
            }
        }
    }

    /**
     * Runs DHCP on a background thread named ETH_DHCP, so the caller, which may hold mLock, is not
     * blocked. The loop retries until a lease succeeds or stopDhcp clears mDhcpRunning. On success
     * it registers the renew receiver, applies alternate DNS servers and publishes link properties
     * with the proxy and interface name. That name is what waitForLinkProperties waits for.
     */
    private void runDhcp() {
        Thread dhcpThread = new Thread(new Runnable() {
            public void run() {
                mDhcpIface = mIface;

                mDhcpInfoInternal = new DhcpInfoInternal();
                mDhcpRunning = true;

                while (mDhcpRunning
                        && (!NetworkUtils.runDhcp("eth_" + mIface, mDhcpInfoInternal) || (mDhcpInfoInternal == null))) {
                    Log.d(TAG, mIface + ": DHCP request error:" + NetworkUtils.getDhcpError());
                    NetworkUtils.stopDhcp("eth_" + mDhcpIface);
                    // Picks up any interface switch made while attempts were failing, so the next
                    // attempt and a later stopDhcp target the current interface.
                    mDhcpIface = mIface;
                    NetworkUtils.resetConnections(mDhcpIface, 0);
                    if (mDhcpInfoInternal == null) {
                        Log.d(TAG, "DHCP reques error: mDhcpInfoInternal was null");
                        mDhcpInfoInternal = new DhcpInfoInternal();
                    }

                }

                // when dhcp is done, clear :dhcp_change in nvram
                NvramJNI.nvramSet(":dhcp_change", "0");

                // A stop during the loop ends the thread without publishing anything or
                // registering the receiver. mDhcpRenewing then stays false, so stopDhcp skips the
                // unregister.
                if (!mDhcpRunning) {
                    return;
                }

                // listen for DHCP renew results while DHCP is in use
                mContext.registerReceiver(mDhcpRenewEndReceiver, mdhcpFilter);
                mDhcpRenewing = true;

                modifyDhcpInfoInternal(mDhcpInfoInternal);
                // makeLinkProperties builds a new object, so the proxy and interface name are
                // applied afterwards to that new object.
                mLinkProperties = mDhcpInfoInternal.makeLinkProperties();
                setProxy();
                mLinkProperties.setInterfaceName(mIface);
                Log.d(TAG, "imDhcpInfoInterna.IpAddress:" + mDhcpInfoInternal.ipAddress);
            }
        }, "ETH_DHCP");
        dhcpThread.start();
    }

    /**
     * Runs on its own thread after a DHCP renew end broadcast. It acts only in DHCP mode, with the
     * link up and Wi-Fi off. It compares dhcp.<iface>.ipaddress (for example dhcp.eth0.ipaddress)
     * with the current lease. Only when they differ does it rebuild DHCP info and link properties
     * from the dhcp.<iface>.* properties and broadcast event 6. Any exception, such as a
     * non-numeric lease time, is logged and ends the check.
     */
    private void renewFresh() {
        try {
            synchronized (mLock) {
                String new_ip_addr = SystemProperties.get("dhcp." + mDhcpIface + ".ipaddress");
                boolean isDhcpMode = "DHCP".equals(NvramJNI.nvramGet("network_status"));

                if (!isDhcpMode) {
                    return;
                }

                if (isWifiStillRunning()) {
                    return;
                }

                if (!mLinkUp) {
                    return;
                }

                // An unchanged address is a plain lease renewal, so nothing is republished.
                if (!new_ip_addr.equals(mDhcpInfoInternal.ipAddress)) {
                    int leasetime = Integer.parseInt(SystemProperties.get("dhcp." + mDhcpIface + ".leasetime"));
                    String server = SystemProperties.get("dhcp." + mDhcpIface + ".server");

                    if (mDhcpInfoInternal == null) {
                        return;
                    }

                    EthernetDevInfo info = new EthernetDevInfo();
                    info.setIfName(mDhcpIface);
                    info.setIpAddress(new_ip_addr);
                    info.setGateWay(SystemProperties.get("dhcp." + mDhcpIface + ".gateway"));
                    info.setNetMask(SystemProperties.get("dhcp." + mDhcpIface + ".mask"));
                    info.setDnsAddr(SystemProperties.get("dhcp." + mDhcpIface + ".dns1"));
                    info.setDnsAddr2(SystemProperties.get("dhcp." + mDhcpIface + ".dns2"));

                    // getIpConfigure returns a new object with alternate DNS already applied, so
                    // the server and lease time are copied in afterwards.
                    mDhcpInfoInternal = getIpConfigure(info);
                    mDhcpInfoInternal.serverAddress = server;
                    mDhcpInfoInternal.leaseDuration = leasetime;
                    mLinkProperties = mDhcpInfoInternal.makeLinkProperties();
                    setProxy();
                    mLinkProperties.setInterfaceName(mDhcpIface);

                    sendStateBroadcast(6);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exit dhcp renew check: " + e.toString());
        }
    }

    /**
     * Tells the DHCP worker to stop, and unregisters the renew receiver only if runDhcp registered
     * it. It then always stops the eth_<iface> client on mDhcpIface and resets its connections,
     * even if DHCP never started.
     */
    private void stopDhcp() {
        if (mDhcpRunning) {
            mDhcpRunning = false;
        }

        if (mDhcpRenewing) {
            mDhcpRenewing = false;
            mContext.unregisterReceiver(mDhcpRenewEndReceiver);

        }

        NetworkUtils.stopDhcp("eth_" + mDhcpIface);
        NetworkUtils.resetConnections(mDhcpIface, 0);
    }

    /**
     * Puts the alternate DNS servers from ConnectivityManager ahead of the leased ones by shifting
     * entries down. Example: lease dns1=A, dns2=B with alternates X and Y. The first block gives
     * dns1=X, dns2=A, dns3=B; the second gives dns2=Y, dns3=A, dns4=B. With only the second
     * alternate set, dns1 stays and the old dns2 and dns3 move down one slot.
     */
    private void modifyDhcpInfoInternal(DhcpInfoInternal dhcpInfo) {
        if (ConnectivityManager.getAlternateDns1() != null) {
            if (dhcpInfo.dns2 != null) {
                dhcpInfo.dns3 = dhcpInfo.dns2;
            }
            dhcpInfo.dns2 = dhcpInfo.dns1;
            dhcpInfo.dns1 = ConnectivityManager.getAlternateDns1();
        }

        if (ConnectivityManager.getAlternateDns2() != null) {
            dhcpInfo.dns4 = dhcpInfo.dns3;
            dhcpInfo.dns3 = dhcpInfo.dns2;
            dhcpInfo.dns2 = ConnectivityManager.getAlternateDns2();
        }
    }

    /**
     * create a DhcpInfoInternal object from the given device info
     * 
     * @return the DHCP information, or null if devinfo is null
     */
    public DhcpInfoInternal getIpConfigure(EthernetDevInfo devinfo) {
        InetAddress netmask = null;
        InetAddress gw = null;
        RouteInfo routeAddress = null;
        int prefixLength = 0;
        DhcpInfoInternal dhcpinfo = new DhcpInfoInternal();

        if (devinfo == null)
            return null;
        if ((devinfo.getNetMask() != null) && !(devinfo.getNetMask().matches("")))
            netmask = NetworkUtils.numericToInetAddress(devinfo.getNetMask());
        else
            netmask = NetworkUtils.numericToInetAddress("0.0.0.0");

        int inetaddress = NetworkUtils.inetAddressToInt(netmask);
        prefixLength = NetworkUtils.netmaskIntToPrefixLength(inetaddress);

        if ((devinfo.getGateWay() != null) && !(devinfo.getGateWay().matches("")))
            gw = NetworkUtils.numericToInetAddress(devinfo.getGateWay());
        else
            gw = NetworkUtils.numericToInetAddress("0.0.0.0");

        dhcpinfo.ipAddress = devinfo.getIpAddress();
        dhcpinfo.dns1 = devinfo.getDnsAddr();
        dhcpinfo.dns2 = devinfo.getDnsAddr2();
        dhcpinfo.prefixLength = prefixLength;
        // A RouteInfo with a null destination is a default route through gw.
        routeAddress = new RouteInfo(null, gw);
        dhcpinfo.addRoute(routeAddress);

        modifyDhcpInfoInternal(dhcpinfo);

        return dhcpinfo;
    }

    /**
     * Bring ethernet up with the saved configuration, or tear it down
     */
    public void connectNetwork(boolean up) {
        Log.d(TAG, "Up is " + up + " mLinkUp is " + mLinkUp + " On is " + mEthManage.isOn() + " mIface " + mIface);

        // start the vlan interface first when a vlan tag is configured
        if (up && checkVLan() && !(mIface.contains("eth0."))) {
            // With a VLAN tag configured and plain eth0 still tracked, the VLAN service is started
            // and this call returns. interfaceAdded later adopts the eth0.<n> interface.
            mEthConnecting = true;
            startVlan();
            return;
        }

        // Without a saved configuration, neither the connect nor the teardown branch runs.
        if (!mEthManage.isConfigured()) {
            return;
        }

        // Bring-up path. If up is false or ethernet is off in EthernetManager, control falls to
        // the teardown branch, which acts only when a teardown has been requested.
        if (up && mEthManage.isOn()) {
            EthernetDevInfo info = mEthManage.getSavedConfig();
            if (info == null) {
                return;
            }

            synchronized (mLock) {
                // A saved config that names another interface stops DHCP on the old one before
                // mIface switches.
                if (!mIface.equals(info.getIfName())) {
                    if (!mIface.isEmpty()) {
                        stopDhcp();
                    }
                    mIface = info.getIfName();
                }
            }

            Log.i(TAG, "mIface: " + mIface);
            // Without carrier, the saved interface is recorded but nothing starts.
            // interfaceLinkStateChanged calls back here when the link comes up.
            if (!mLinkUp) {
                mEthConnecting = false;
                return;
            }
            mEthConnecting = true;
            // Mode 0 selects DHCP, any mode other than 1 selects PPPoE, and mode 1 selects the
            // static branch. While mAteTestRunning is set, every mode takes the static branch.
            ConnectivityManager.sendNetworkConnectingBroadcast(mContext);
            // now do DHCP/PPPoE or Static
            if (mEthManage.getMode() == 0 && !mAteTestRunning) {

                Log.d(TAG, "dhcp mode ");

                // remember the current connection mode in nvram
                NvramJNI.nvramSet("network_status", "DHCP");
                NvramJNI.nvramCommit();
                // ethernet is connecting with dhcp mode, stop the PPPoE
                // first
                stopPPPoE();
                mLinkProperties.clear();

                try {
                    mNMService.clearInterfaceAddresses(mIface);
                    NetworkUtils.resetConnections(mIface, 0);
                } catch (RemoteException e) {
                    Log.e(TAG, "ERROR: " + e);
                }
                
                // A stored ok result for this interface means an earlier lease, so that client is
                // stopped first and event 2 is sent; otherwise event 1 is sent.
                if (SystemProperties.get("dhcp." + mIface + ".result").equals("ok")) {
                    // clear the previous results before running dhcp again
                    stopDhcp();
                    sendStateBroadcast(2);
                } else {
                    sendStateBroadcast(1);
                }
                // Returns at once; the address arrives later on the DHCP thread.
                runDhcp();

            } else if (mEthManage.getMode() != 1 && !mAteTestRunning) {
                Log.d(TAG, "PPPoE mode!! ");

                // remember the current connection mode in nvram
                NvramJNI.nvramSet("network_status", "PPPoE");
                NvramJNI.nvramCommit();
                // PPPoE and DHCP can not run at the same time, stop
                // dhcp running first
                stopDhcp();
                mLinkProperties.clear();

                try {
                    mNMService.clearInterfaceAddresses(mIface);
                    NetworkUtils.resetConnections(mIface, 0);
                } catch (RemoteException e) {
                    Log.e(TAG, "ERROR: " + e);
                }

                // Any PPPoE session already on eth0 is stopped and waited for before a new one
                // starts.
                stopPPPoE();

                startPPPoE();
            } else {
                Log.d(TAG, "Static IP mode!! ");
                /* set up interface */
                // remember the current connection mode in nvram
                NvramJNI.nvramSet("network_status", "Static IP");
                NvramJNI.nvramCommit();
                // static ip can not be used together with DHCP or PPPoE, stop them first
                stopDhcp();
                stopPPPoE();
                mLinkProperties.clear();

                try {
                    mNMService.clearInterfaceAddresses(mIface);
                    NetworkUtils.resetConnections(mIface, 0);
                } catch (RemoteException e) {
                    Log.e(TAG, "ERROR: " + e);
                }
                // The static address from the saved config goes straight to the management
                // service. Event 1 follows success and event 2 failure. This branch sends no
                // handler message.
                InterfaceConfiguration ifcg = new InterfaceConfiguration();
                mDhcpInfoInternal = getIpConfigure(info);
                mLinkProperties = mDhcpInfoInternal.makeLinkProperties();
                mLinkProperties.setInterfaceName(mIface);
                setProxy();
                ifcg.setLinkAddress(mDhcpInfoInternal.makeLinkAddress());
                ifcg.setInterfaceUp();
                try {
                    mNMService.setInterfaceConfig(mIface, ifcg);
                    sendStateBroadcast(1);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR: " + e);
                    sendStateBroadcast(2);
                    return;
                }
            }

        } else if (isTeardownRequested()) {
            // Reached only when up is false, ethernet is off or mLinkUp checks were bypassed, and
            // a teardown flag is set.
            Log.i(TAG, "ethernet down");
            mEthConnecting = false;
            clearLinks();
        }
    }

    /**
     * Reads host:port from nvram key 1552 and the exclusion list from key 22011, and applies them
     * to mLinkProperties. Returns true only when the proxy changes. Example: "proxyhost:8080"
     * splits into host proxyhost and port 8080. A value without exactly one colon gives no proxy,
     * which clears an existing one. A non-numeric port makes parseInt throw to the caller.
     */
    private boolean setProxy() {
        String host = null;
        String port = null;
        String add = "";
        String proxy_excl = "";

        proxy_excl = NvramJNI.nvramGet("22011");
        add = NvramJNI.nvramGet("1552");
        if (!TextUtils.isEmpty(add)) {
            add = add.trim();
        }

        if (!TextUtils.isEmpty(proxy_excl)) {
            proxy_excl = proxy_excl.trim();
        }

        if (!TextUtils.isEmpty(add)) {
            String result[] = add.split(":");
            if (result != null && result.length == 2) {
                host = result[0];
                port = result[1];
            }
        }

        ProxyProperties proxy = null;

        if (host != null && port != null) {
            proxy = new ProxyProperties(host, Integer.parseInt(port), proxy_excl);
        }

        // Nothing changes when there is no proxy before or after, or when the new proxy equals the
        // old one.
        if (proxy == null && mLinkProperties.getHttpProxy() == null) {
            return false;
        } else if (proxy != null && proxy.equals(mLinkProperties.getHttpProxy())) {
            return false;
        } else {
            mLinkProperties.setHttpProxy(proxy);
            return true;
        }
    }

    /**
     * Builds link properties for ppp10 from the pppoe.* system properties through getIpConfigure,
     * so alternate DNS servers apply as for DHCP. Setting the interface name lets
     * waitForLinkProperties return.
     */
    private void makePPPoELinkPro() {
        EthernetDevInfo info = new EthernetDevInfo();
        info.setIfName("ppp10");
        info.setIpAddress(SystemProperties.get("pppoe.ipaddress"));
        info.setGateWay(SystemProperties.get("pppoe.gateway"));
        info.setNetMask(SystemProperties.get("pppoe.mask"));
        info.setDnsAddr(SystemProperties.get("pppoe.dnsserver1"));
        info.setDnsAddr2(SystemProperties.get("pppoe.dnsserver2"));

        mDhcpInfoInternal = getIpConfigure(info);
        mLinkProperties = mDhcpInfoInternal.makeLinkProperties();
        setProxy();

        mLinkProperties.setInterfaceName("ppp10");
    }

    /**
     * Acts only when PPPoE is running over eth0. It sends the stopped broadcast, starts the
     * stop_pppoe init service and blocks until both services report stopped, waiting up to about
     * 15 s for each.
     */
    private void stopPPPoE() {
        Log.i(TAG, "stopPPPoE");
        if ("eth0".equals(SystemProperties.get("net.based.dev")) && "running".equals(SystemProperties.get("init.svc.pppoe"))) {
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            connManager.sendPPPoEStoppedBroadcast(true);

            SystemProperties.set("ctl.start", "stop_pppoe");

            waitForProperty("init.svc.stop_pppoe", "stopped");
            waitForProperty("init.svc.pppoe", "stopped");
        }
    }

    /**
     * Marks eth0 as the PPPoE base device, which interfaceStatusChanged and stopPPPoE check, then
     * starts the pppoe service without waiting. ppp10 coming up is handled by
     * interfaceStatusChanged.
     */
    private void startPPPoE() {
        Log.i(TAG, "startPPPoE");
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.sendPPPoEStoppedBroadcast(false);

        SystemProperties.set("net.based.dev", "eth0");
        SystemProperties.set("ctl.start", "pppoe");
    }

    /**
     * Treats null, "", "0" and a single space as empty, so a tag of 0 counts as no tag.
     */
    private boolean isEmpty(String str) {
        if (str == null || str.equals("") || str.equals("0") || str.equals(" ")) {
            return true;
        }

        return false;
    }

    /**
     * Refreshes both snapshots from nvram, then starts the vlan init service unless Wi-Fi is on or
     * both the old and new tag are empty by isEmpty. Returns true only when the service was
     * started. The snapshots are updated even when it returns false, so a later dbChanged sees no
     * difference.
     */
    private boolean startVlan() {
        String oldVlanTag = mVlanTag;
        mVlanTag = NvramJNI.nvramGet("51");
        mVlanPri = NvramJNI.nvramGet("87");

        Log.i(TAG, "oldVlanTag:" + oldVlanTag);
        Log.i(TAG, "mVlanTag:" + mVlanTag);
        Log.i(TAG, "mVlanPri :" + mVlanPri);

        if (isWifiStillRunning()) {
            return false;
        }

        SystemProperties.set("net.based.dev", "eth0");
        if (isEmpty(oldVlanTag) && isEmpty(oldVlanTag) &&
                isEmpty(mVlanTag) && isEmpty(mVlanTag)) {
            Log.i(TAG, "not run vlan, need start connect Network()");
            return false;
        }

        SystemProperties.set("ctl.start", "vlan");
        return true;
    }

    /**
     * A tag counts as configured when key 51 is non-empty and not "0". Unlike isEmpty, a single
     * space counts as configured here.
     */
    private boolean checkVLan() {
        String status = NvramJNI.nvramGet("51");
        if (!TextUtils.isEmpty(status) && !("0".equals(status))) {
            return true;
        }

        return false;
    }

    /**
     * Reads the property up to 30 times, 500 ms apart (about 15 s), and returns true as soon as it
     * equals desiredVal. An interrupt or running out of reads returns false, and null arguments
     * return false at once.
     */
    private boolean waitForProperty(String name, String desiredVal) {
        int cnt = 0;
        int sleepTime = 500;
        int maxCnt = 30;
        String val = "";

        if (name == null || desiredVal == null) {
            return false;
        }

        while (cnt++ < maxCnt) {
            val = SystemProperties.get(name);
            if (val == null)
                return true;

            if (val != null && val.equals(desiredVal))
                return true;

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
                Log.i(TAG, "in waitForProperty(), interrupted.");
                break;
            }
        }

        Log.i(TAG, "wait " + name + " for " + desiredVal + " failed!");
        return false;
    }

    /**
     * Set by the SET_STATIC_IP action or at startup by a MAC ending in 00:00:00; while set,
     * connectNetwork always takes the static branch. No code here clears it.
     */
    private static boolean mAteTestRunning = false;
    /**
     * Last seen :wifi_driver state, so each load and each unload is handled once.
     */
    private static boolean mWifiLoaded = false;
    /**
     * Runs on the main thread of the registering context. SET_STATIC_IP starts a thread that
     * brings ethernet up through the static branch. WIFI_DRIVER_LOAD tears ethernet down when the
     * driver loads with Wi-Fi on. When the driver unloads and ethernet is not connected, it
     * reconnects ethernet if eth0 has carrier.
     */
    private BroadcastReceiver mAteTestReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.base.module.atetest.SET_STATIC_IP")) {

                if (!mAteTestRunning) {
                    Log.i(TAG, "mAteTestReceiver: com.base.module.atetest.SET_STATIC_IP");
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            // Set before connecting so that connectNetwork picks the static
                            // branch.
                            mAteTestRunning = true;
                            if (mEthManage.CheckLink("eth0") == 0) {
                                sendStateMessage(NetworkInfo.DetailedState.DISCONNECTED);
                                sendStateBroadcast(5);
                            } else {
                                mEthManage.setEnabled(true);
                                if (!mLinkUp) {
                                    NetworkUtils.enableInterface("eth0");
                                    mEthManage.setEnabled(true);
                                    // With a teardown pending, reconnect is used because it clears
                                    // the flag before connecting. mEthConnecting is cleared first
                                    // because reconnect refuses while it is set. Otherwise
                                    // connectNetwork is called directly.
                                    if (isTeardownRequested()) {
                                        mEthConnecting = false;
                                        reconnect();
                                    } else {
                                        connectNetwork(true);
                                    }
                                } else {
                                    if (isTeardownRequested()) {
                                        mEthConnecting = false;
                                        reconnect();
                                    } else {
                                        connectNetwork(true);
                                    }
                                }
                            }
                        }
                    });
                    thread.start();
                }
            } else if (action.equals("android.net.conn.WIFI_DRIVER_LOAD")) {
                if ("1".equals(NvramJNI.nvramGet(":wifi_driver")) && !mWifiLoaded) {
                    Log.i(TAG, "interface added: wlan0");
                    if (ActivityManagerNative.isSystemReady()) {
                        String testBackup = SystemProperties.get("net.wifi.test");
                        if (!("1".equals(testBackup)) && isWifiStillRunning()) {
                            teardown();
                        }
                    }
                    mWifiLoaded = true;
                } else if ("0".equals(NvramJNI.nvramGet(":wifi_driver")) && mWifiLoaded) {
                    mWifiLoaded = false;
                    Log.i(TAG, "interface removed: wlan0");
                    Log.i(TAG, "mEthConnecting: " + mEthConnecting);
                    if (ActivityManagerNative.isSystemReady()) {
                        // Acts only when no connect is in progress or the link is down, and the
                        // current NetworkInfo is not connected, so an active ethernet session is
                        // left alone.
                        if ((mEthConnecting == false || mLinkUp == false)
                                && (mNetworkInfo == null || !mNetworkInfo.isConnected())) {
                            if (mEthManage.CheckLink("eth0") == 0) {
                                sendStateMessage(NetworkInfo.DetailedState.DISCONNECTED);
                                sendStateBroadcast(5);
                            } else {
                                mEthManage.setEnabled(true);
                                if (!mLinkUp) {
                                    Log.i(TAG, "mEthManage.setEnabled(true) mIface: " + mIface);

                                    NetworkUtils.enableInterface("eth0");
                                    mEthManage.setEnabled(true);

                                    // Same pending-teardown choice between reconnect and a direct
                                    // connectNetwork as in the SET_STATIC_IP thread.
                                    if (isTeardownRequested()) {
                                        mEthConnecting = false;
                                        reconnect();
                                    } else {
                                        connectNetwork(true);
                                    }
                                } else {
                                    if (isTeardownRequested()) {
                                        mEthConnecting = false;
                                        reconnect();
                                    } else {
                                        connectNetwork(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    // For receiving ethernet dhcp renew end action
    private BroadcastReceiver mDhcpRenewEndReceiver = new BroadcastReceiver() {
        // Acts only when :dhcp_change is "1". It resets the flag to "0" before starting renewFresh
        // on a new thread, so one setting of the flag triggers at most one refresh.
        public void onReceive(Context context, Intent intent) {
            if ("1".equals(NvramJNI.nvramGet(":dhcp_change"))) {
                NvramJNI.nvramSet(":dhcp_change", "0");

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        renewFresh();
                    }
                });

                thread.start();
            }
        }
    };

    /**
     * Sends the network_speed signal with the pair ("eth0", speed) through GsPhoneProxy.
     */
    private void sendSpeedDbus(int speed) {
        Object[] data = new Object[2];
        data[0] = "eth0";
        data[1] = speed;
        GsPhoneProxy.instance().sendSignal("network_speed", data);
    }

    /**
     * Reads the eth0 link speed from sysfs. A missing file, an empty read or non-numeric content
     * leaves the default of 100. Example: content "1000\n" trims to 1000.
     */
    private int getNetworkSpeed() {
        char[] buffer = new char[1024];
        FileReader file = null;
        int bytes_read = 0;
        int speed = 100;
        String devStr = "/sys/class/net/eth0/speed";

        try {
            file = new FileReader(devStr);
            bytes_read = file.read(buffer, 0, 1024);
            speed = Integer.valueOf((new String(buffer, 0, bytes_read)).trim());
        } catch (FileNotFoundException e) {
            Log.e(TAG, devStr + " not found while attempting to determine initial switch state");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
            }
            return speed;
        }
    }

    /**
     * Only CONNECTED marks the network available. Message what 1 carries the mNetworkInfo object
     * itself, not a copy.
     */
    private void sendStateMessage(NetworkInfo.DetailedState state) {
        Log.i(TAG, "in sendStateMessage(), state=" + state);
        mNetworkInfo.setIsAvailable(state == NetworkInfo.DetailedState.CONNECTED);
        mNetworkInfo.setDetailedState(state, null, null);
        Message msg = mCsHandler.obtainMessage(1, mNetworkInfo);
        msg.sendToTarget();
    }

    /**
     * Sticky broadcast to all users, carrying a copy of the link properties but the live
     * NetworkInfo. REPLACE_PENDING lets a newer event replace one not yet delivered. Event 6 also
     * reads and signals the link speed.
     */
    private void sendStateBroadcast(int event) {
        Log.i(TAG, "in sendStateBroadcast(), NETWORK_STATE_CHANGED_ACTION, event=" + event);
        final Intent intent = new Intent("android.net.ethernet.STATE_CHANGE");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT | Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("networkInfo", mNetworkInfo);
        intent.putExtra("linkProperties", new LinkProperties(mLinkProperties));
        intent.putExtra("ethernet_state", event);
        mContext.sendStickyBroadcastAsUser(intent, UserHandle.ALL);

        if (event == 6) {
            sendSpeedDbus(getNetworkSpeed());
        }
    }

    /**
     * Retrieves the DhcpInfo -- possibly null if not connected
     * @return DHCP information
     */
    public DhcpInfo getDhcpInfo() {
        // Returns a lease only while connected; mDhcpInfoInternal must then be set, as each
        // connect path ensures before reporting up.
        if (mNetworkInfo.isConnected()) {
            return mDhcpInfoInternal.makeDhcpInfo();
        }
        return null;
    }

    /**
     * The capital C means this is a separate method and does not override Object.clone; it always
     * throws.
     */
    public Object Clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Set the flag that records whether a teardown was requested.
     * 
     * @param isRequested whether a teardown was requested
     */
    public void setTeardownRequested(boolean isRequested) {
        mTeardownRequested.set(isRequested);
    }

    /**
     * @return True if the last call to {@link #setTeardownRequested} set the
     *         flag.
     */
    public boolean isTeardownRequested() {
        return mTeardownRequested.get();
    }

    /**
     * Begin monitoring connectivity
     * 
     * @param context is the current Android context
     * @param target is the Hander to which to return the events.
     */
    public void startMonitoring(Context context, Handler target) {
        // Must run before any callback or connect, since they use mContext, mEthManage and
        // mNMService. The settings observer registers when it is created and eth0 is enabled. The
        // interface observer registers only after a 2 s sleep, which blocks the caller.
        mContext = context;
        mCsHandler = target;

        // register for notifications from NetworkManagement Service
        IBinder b = ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE);
        mNMService = INetworkManagementService.Stub.asInterface(b);

        mEthManage = (EthernetManager) mContext.getSystemService("ethernet");
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mInterfaceObserver = new InterfaceObserver(this);

        // DBObserver registers itself in its constructor. The new Handler binds to the calling
        // thread's Looper, so this thread must have one.
        mDBObserver = new DBObserver(new Handler());
        mVlanTag = NvramJNI.nvramGet("51");
        mVlanPri = NvramJNI.nvramGet("87");

        NetworkUtils.enableInterface("eth0");

        // wait 2 seconds before registering the observer
        try {
            Thread.sleep(2000);
        } catch (Exception ex) {

        }

        try {
            mNMService.registerObserver(mInterfaceObserver);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not register InterfaceObserver " + e);
        }
        // ate test action
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.base.module.atetest.SET_STATIC_IP");
        // register wifi driver loaded event
        filter.addAction("android.net.conn.WIFI_DRIVER_LOAD");

        mContext.registerReceiver(mAteTestReceiver, filter);
        String mac = ConnectivityManager.getEthMac();
        Log.i(TAG, "mac:" + mac);
        // A MAC ending in 00:00:00 turns on atetest mode and sets net.wifi.test to 1. That makes
        // isWifiStillRunning report false and skips the Wi-Fi switching in link events.
        if (mac != null && mac.endsWith("00:00:00")) {
            mAteTestRunning = true;
            Log.d(TAG, "mAteTestRunning:" + mAteTestRunning);
            SystemProperties.set("net.wifi.test", "1");
        }
    }

    public void proxyChanged() {
        // Sends what 3 to the connectivity handler only when setProxy changed the proxy and the
        // network is connected.
        if (setProxy() && mNetworkInfo.isConnected()) {
            Message msg = mCsHandler.obtainMessage(3, mNetworkInfo);
            msg.sendToTarget();
        }
    }

    @Override
    public boolean teardown() {
        // The flag is set before connectNetwork(false), so that call takes its clearLinks branch.
        // Always returns true.
        Log.i(TAG, "in terardown()");
        mTeardownRequested.set(true);
        connectNetwork(false);

        return true;
    }

    @Override
    public boolean reconnect() {
        // Returns false while Wi-Fi is on or a connect is running, and returns true without work
        // when no teardown is pending. Otherwise it needs carrier on eth0: it forces mLinkUp true
        // so connectNetwork proceeds, clears the teardown flag and connects.
        if (isWifiStillRunning() || mEthConnecting) {
            return false;
        }

        if (!isTeardownRequested()) {
            return true;
        }

        if (mEthManage.CheckLink("eth0") == 1) {

            if (!mLinkUp) {
                NetworkUtils.enableInterface("eth0");
                mEthManage.setEnabled(true);
                mLinkUp = true;
            }
            Log.i(TAG, "in reconnect()");
            mTeardownRequested.set(false);
            connectNetwork(true);
            return true;
        } else
            return false;
    }

    @Override
    public boolean setRadio(boolean turnOn) {
        // Nothing to do in: ethernet should always be enabled.
        return true;
    }

    @Override
    public synchronized boolean isAvailable() {
        // The synchronized getters lock the tracker object, not mLock, so they do not wait for
        // interface handling.
        return mNetworkInfo.isAvailable();
    }

    @Override
    public int startUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }

    @Override
    public int stopUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }

    @Override
    public void setUserDataEnable(boolean enabled) {
        Log.w(TAG, "ignoring setUserDataEnable(" + enabled + ")");
    }

    @Override
    public void setPolicyDataEnable(boolean enabled) {
        Log.w(TAG, "ignoring setPolicyDataEnable(" + enabled + ")");
    }

    public boolean isPrivateDnsRouteSet() {
        return mPrivateDnsRouteSet.get();
    }

    public void privateDnsRouteSet(boolean enabled) {
        mPrivateDnsRouteSet.set(enabled);
    }

    @Override
    public synchronized NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }

    @Override
    public synchronized LinkProperties getLinkProperties() {
        // Returns a copy, so callers cannot change the tracker's own link properties.
        return new LinkProperties(mLinkProperties);
    }

    @Override
    public LinkCapabilities getLinkCapabilities() {
        return new LinkCapabilities(mLinkCapabilities);
    }

    @Override
    public void setDependencyMet(boolean met) {
        // not supported on this network
    }

    @Override
    public String getTcpBufferSizesPropName() {
        // Ethernet reuses the Wi-Fi TCP buffer size property.
        return "net.tcp.buffersize.wifi";
    }
    
    @Override
    public int getDefaultGatewayAddr() {
        return mDefaultGatewayAddr.get();
    }

    @Override
    public boolean isDefaultRouteSet() {
        return mDefaultRouteSet.get();
    }

    @Override
    public void defaultRouteSet(boolean enabled) {
        mDefaultRouteSet.set(enabled);
    }

	@Override
	public void captivePortalCheckComplete() {
		
	}
}
