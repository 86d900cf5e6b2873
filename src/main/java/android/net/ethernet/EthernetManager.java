package android.net.ethernet;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Client of the "ethernet" system service. Without the service, or when a remote call fails,
 * each call does nothing and returns false, -1 or null.
 */
public class EthernetManager {
    private static final String TAG = "EthernetManager";
    private IEthernetManager mService;

    public EthernetManager() {
        // The service is looked up only once, as the SDK's other managers do.
        mService = IEthernetManager.Stub.asInterface(ServiceManager.getService("ethernet"));
        if (mService == null) {
            Log.e(TAG, "Ethernet Manager get service failed!");
        }
    }

    public boolean addInterfaceToService(String iface) {
        if (mService == null) {
            return false;
        }
        try {
            return mService.addInterfaceToService(iface);
        } catch (RemoteException e) {
            Log.e(TAG, "addInterfaceToService error!");
            return false;
        }
    }

    public void removeInterfaceFormService(String iface) {
        if (mService == null) {
            return;
        }
        try {
            mService.removeInterfaceFormService(iface);
        } catch (RemoteException e) {
            Log.e(TAG, "removeInterfaceFormService error!");
        }
    }

    /**
     * 1 when the interface has a link, 0 when it has none, -1 when unknown.
     */
    public int CheckLink(String iface) {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.CheckLink(iface);
        } catch (RemoteException e) {
            Log.e(TAG, "CheckLink error!");
            return -1;
        }
    }

    public boolean isOn() {
        if (mService == null) {
            return false;
        }
        try {
            return mService.isOn();
        } catch (RemoteException e) {
            Log.e(TAG, "isOn error!");
            return false;
        }
    }

    public boolean isConfigured() {
        if (mService == null) {
            return false;
        }
        try {
            return mService.isConfigured();
        } catch (RemoteException e) {
            Log.e(TAG, "isConfigured error!");
            return false;
        }
    }

    public EthernetDevInfo getSavedConfig() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getSavedConfig();
        } catch (RemoteException e) {
            Log.e(TAG, "getSavedConfig error!");
            return null;
        }
    }

    /**
     * 0 for DHCP, 1 for static IP, another value for PPPoE, as EthernetDataTracker reads it; -1
     * when unknown.
     */
    public int getMode() {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.getMode();
        } catch (RemoteException e) {
            Log.e(TAG, "getMode error!");
            return -1;
        }
    }

    public void setEnabled(boolean enable) {
        if (mService == null) {
            return;
        }
        try {
            mService.setEnabled(enable);
        } catch (RemoteException e) {
            Log.e(TAG, "setEnabled error!");
        }
    }
}
