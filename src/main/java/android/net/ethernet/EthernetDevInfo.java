/*
 * Holds one ethernet interface's settings as six strings, any of which may be null, and carries
 * them between processes as a Parcelable. writeToParcel and CREATOR must handle the fields in the
 * same order, interface name first and second DNS server last. If the two orders drift apart,
 * values land in the wrong fields on the receiving side.
 */
package android.net.ethernet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings of one ethernet interface: its name, IP address, gateway, netmask and two DNS
 * servers. Unset values stay null.
 */
public class EthernetDevInfo implements Parcelable {
    private String mIfName;
    private String mIpAddress;
    private String mGateWay;
    private String mNetMask;
    private String mDnsAddr;
    private String mDnsAddr2;

    public EthernetDevInfo() {
    }

    public String getIfName() {
        return mIfName;
    }

    public void setIfName(String ifName) {
        mIfName = ifName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getGateWay() {
        return mGateWay;
    }

    public void setGateWay(String gateWay) {
        mGateWay = gateWay;
    }

    public String getNetMask() {
        return mNetMask;
    }

    public void setNetMask(String netMask) {
        mNetMask = netMask;
    }

    public String getDnsAddr() {
        return mDnsAddr;
    }

    public void setDnsAddr(String dnsAddr) {
        mDnsAddr = dnsAddr;
    }

    public String getDnsAddr2() {
        return mDnsAddr2;
    }

    public void setDnsAddr2(String dnsAddr2) {
        mDnsAddr2 = dnsAddr2;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel's layout, and CREATOR reads the strings back in exactly this
        // sequence; writeString accepts null, so unset fields come back as null.
        dest.writeString(mIfName);
        dest.writeString(mIpAddress);
        dest.writeString(mGateWay);
        dest.writeString(mNetMask);
        dest.writeString(mDnsAddr);
        dest.writeString(mDnsAddr2);
    }

    public static final Parcelable.Creator<EthernetDevInfo> CREATOR = new Parcelable.Creator<EthernetDevInfo>() {
        public EthernetDevInfo createFromParcel(Parcel in) {
            // The fields are assigned directly rather than through the setters. A new field needs
            // a read here at the same position as its write in writeToParcel.
            EthernetDevInfo info = new EthernetDevInfo();
            info.mIfName = in.readString();
            info.mIpAddress = in.readString();
            info.mGateWay = in.readString();
            info.mNetMask = in.readString();
            info.mDnsAddr = in.readString();
            info.mDnsAddr2 = in.readString();
            return info;
        }

        public EthernetDevInfo[] newArray(int size) {
            // The returned array holds only nulls, which Parcel then fills for typed arrays.
            return new EthernetDevInfo[size];
        }
    };
}
