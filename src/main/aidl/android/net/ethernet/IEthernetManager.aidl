package android.net.ethernet;

import android.net.ethernet.EthernetDevInfo;

/** The "ethernet" system service. */
interface IEthernetManager {
    boolean addInterfaceToService(String iface);
    void removeInterfaceFormService(String iface);
    int CheckLink(String iface);
    boolean isOn();
    boolean isConfigured();
    EthernetDevInfo getSavedConfig();
    int getMode();
    void setEnabled(boolean enable);
}
