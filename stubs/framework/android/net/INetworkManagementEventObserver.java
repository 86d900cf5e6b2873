/*
 * Stand-in for the phone framework's (Android 4.2) android.net.INetworkManagementEventObserver,
 * at compile time only: the members that EthernetDataTracker uses, with plain bodies. On a host
 * the platform's own class is loaded.
 */
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INetworkManagementEventObserver extends IInterface {
    void interfaceStatusChanged(String iface, boolean up) throws RemoteException;

    void interfaceLinkStateChanged(String iface, boolean up) throws RemoteException;

    void interfaceAdded(String iface) throws RemoteException;

    void interfaceRemoved(String iface) throws RemoteException;

    void limitReached(String limitName, String iface) throws RemoteException;

    void interfaceClassDataActivityChanged(String label, boolean active) throws RemoteException;

    abstract class Stub extends Binder implements INetworkManagementEventObserver {
        public IBinder asBinder() {
            return this;
        }
    }
}
