/*
 * Mutable, serializable record of a scanned Bluetooth device: its address, signal strength and the
 * time it was last seen. Fields are protected so subclasses can fill them directly, and the scan
 * service refreshes only lastDiscoverTime when the same device is seen again.
 */
package com.brivavik.cloudoor.core.beacon;

import java.io.Serializable;

public class DiscoveredDevice implements Serializable {
    protected String address;
    protected long lastDiscoverTime;
    protected int rssi;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getLastDiscoverTime() {
        return lastDiscoverTime;
    }

    public void setLastDiscoverTime(long lastDiscoverTime) {
        this.lastDiscoverTime = lastDiscoverTime;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

}
