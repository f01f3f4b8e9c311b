package com.brivavik.cloudoor.core.beacon;

/**
 * An iBeacon seen in a scan: its address, rssi and time of sighting (as every discovered device),
 * with the proximity UUID, the major number and the distance estimated from txPower and rssi.
 */
public class IBeacon2 extends DiscoveredDevice {
    private String uuid;
    private int major;
    private double distance;

    public IBeacon2(String address, int rssi, long lastDiscoverTime, String uuid, int major, double distance) {
        this.address = address;
        this.rssi = rssi;
        this.lastDiscoverTime = lastDiscoverTime;
        this.uuid = uuid;
        this.major = major;
        this.distance = distance;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    /**
     * Estimated distance in metres.
     */
    public double getDistance() {
        return distance;
    }
}
