package com.android.internal.accountwidget;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;

/**
 * A class to record the policy about account widget
 *
 */
public final class AccountWidgetPolicy {

    private static final String TAG = "AccountWidgetPolicy";
    private static final int DEFAULT_ACCOUNT_WIDGET_WIDTH = 0;

    // The class shall never be instantiated.
    private AccountWidgetPolicy() {
    }

    /**
     * Set account widget visible
     *
     * @param context the caller's context
     * @param visible is true to set the account widget visible
     */
    public static void setAccountWidgetVisible(Context context, boolean visible) {
        // RemoteException is only logged, so the caller never learns that the call failed.
        try {
            IWindowManager wm = IWindowManager.Stub.asInterface(
                    ServiceManager.getService(Context.WINDOW_SERVICE));
            // The lookup yields null when the window service is not registered, and the call is
            // then skipped.
            if (wm != null) {
                wm.setAccountWidgetVisible(visible);
            }
            // This is logged even when the window manager was not found.
            Log.v(TAG, "set account widget enabled" + visible);
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to save Account Widget visible setting");
        }
    }

    /**
     * Returns an indication of whether the account widget is visible
     */
    public static boolean getAccountWidgetVisible() {
        // This stays false if the service is missing or the remote call fails.
        boolean visible = false;
        try {
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            if (wm != null) {
                visible = wm.getAccountWidgetVisible();
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to get Account Widget visible setting");
        }
        return visible;
    }

    /**
     * Sets the account widget visibility through the window manager.
     */
    public static void setAWVisible(boolean visible) {
        IWindowManager wm;
        try {
            wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            if (wm != null) {
                // This calls setAWVisible on the window manager, a different method from
                // setAccountWidgetVisible.
                wm.setAWVisible(visible);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Set Account Widget error");
        }

    }
    /**
     * Gets the width of account widget from system to enable sys ui to access it.
     *
     * @return width of account widget if visible,
     *         or 0 if invisible
     */
    public static int getAccountWidgetWidth() {
        // This makes a remote call on every invocation.
        boolean isAccountWidgetVisible = getAccountWidgetVisible();

        return isAccountWidgetVisible ? DEFAULT_ACCOUNT_WIDGET_WIDTH : 0;
    }
}
