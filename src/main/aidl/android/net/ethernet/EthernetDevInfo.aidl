package android.net.ethernet;

parcelable EthernetDevInfo;
