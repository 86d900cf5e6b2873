/*
 * Holds one network's configuration as plain strings that are set and read back with no checks or
 * conversion. The values fall into two groups: environment values (type id, type and device name)
 * and system values (MAC, IP, gateway, DNS, netmask, VPN, and the VPN gateway and DNS). The flag
 * decides which group toString prints.
 */
package android.net;

public class NetworkConfigInfo {
    // ENV_ values
    private String mTypeId; // The networktype id
    private String mType; // network type
    private String mDev; // dev name

    // SYS_ values
    private String mMac; // mac
    private String mIp; // IP
    private String mGw; // gateway
    private String mDns1; // dns1
    private String mDns2; // dns2
    private String mMask; // netmask
    private String mVpn; // vpn

    /**
     * The VPN gateway and DNS values are stored but never printed by toString in either mode.
     */
    private String mVpnGw; // gateway
    private String mVpnDns1; // dns1
    private String mVpnDns2; // dns2

    /**
     * An int field starts at 0, so a new instance prints its environment values until setFlag(1)
     * is called.
     */
    private int mFlag; // 1: system values; otherwise env values

    public void setTypeId(String id) {
        mTypeId = id;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setDev(String dev) {
        mDev = dev;
    }

    public String getDev() {
        return mDev;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public String getMac() {
        return mMac;
    }

    public void setIP(String ip) {
        mIp = ip;
    }

    public String getIp() {
        return mIp;
    }

    public void setGateway(String gw) {
        mGw = gw;
    }

    public String getGateway() {
        return mGw;
    }

    public void setDns1(String dns1) {
        mDns1 = dns1;
    }

    public String getDns1() {
        return mDns1;
    }

    public void setDns2(String dns2) {
        mDns2 = dns2;
    }

    public String getDns2() {
        return mDns2;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    public String getMask() {
        return mMask;
    }

    public void setVpn(String vpn) {
        mVpn = vpn;
    }

    public String getVpn() {
        return mVpn;
    }

    public void setVpnGw(String vpnGw) {
        mVpnGw = vpnGw;
    }

    public String getVpnGw() {
        return mVpnGw;
    }

    public void setVpnDns1(String vpnDns1) {
        mVpnDns1 = vpnDns1;
    }

    public String getVpnDns1() {
        return mVpnDns1;
    }

    public void setVpnDns2(String vpnDns2) {
        mVpnDns2 = vpnDns2;
    }

    public String getVpnDns2() {
        return mVpnDns2;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

    @Override
    public String toString() {
        // Only the flag chooses the output, and any field left unset prints as "null" through
        // string concatenation.
        if (mFlag == 1) {
            return "network config info: mac:" + this.mMac + " IP:" + this.mIp + " Gateway:" + this.mGw
                    + " DNS1:" + this.mDns1 + " DNS2:" + this.mDns2 + " netmask:" + this.mMask
                    + " vpn:" + this.mVpn;
        } else {
            return "network env values: type:" + this.mType + " typeId:" + this.mTypeId + " dev:" + this.mDev;
        }
    }
}
