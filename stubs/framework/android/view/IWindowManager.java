/*
 * Stand-in for the phone framework's android.view.IWindowManager, at compile time only: the three
 * account-widget members that AccountWidgetPolicy calls, with plain bodies. On a host the
 * platform's own class is loaded.
 */
package android.view;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWindowManager extends IInterface {
    void setAccountWidgetVisible(boolean visible) throws RemoteException;

    boolean getAccountWidgetVisible() throws RemoteException;

    void setAWVisible(boolean visible) throws RemoteException;

    abstract class Stub {
        public static IWindowManager asInterface(IBinder obj) {
            return null;
        }
    }
}
