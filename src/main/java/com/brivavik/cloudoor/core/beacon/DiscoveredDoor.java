/*
 * Door record filled in one step through its constructor; the scan service passes a colon-free
 * address.
 */
package com.brivavik.cloudoor.core.beacon;

public class DiscoveredDoor extends DiscoveredDevice {

    public DiscoveredDoor(String address, int rssi, long lastDiscoverTime){
        this.address = address;
        this.rssi = rssi;
        this.lastDiscoverTime = lastDiscoverTime;
    }

}
