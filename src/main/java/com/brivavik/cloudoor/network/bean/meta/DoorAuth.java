/*
 * One door the user may open: its door and device ids, an int door type, its name, a default
 * signal strength, a direction, a zone id and an L1ZoneInfo.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A door the user may open.
 */
public class DoorAuth implements Serializable {
    private String doorId;
    private String deviceId;
    /**
     * An int member missing from the answer reads 0.
     */
    private int doorType;
    private String doorName;
    /**
     * Kept as the int the server gives. Nothing here checks its sign or range.
     */
    private int defaultRssi;
    /**
     * Free text that is not checked here.
     */
    private String direction;
    private String zoneId;
    /**
     * The zone appears twice, as the zoneId text and as this object. Nothing here keeps the two
     * consistent.
     */
    private L1ZoneInfo l1Zone;

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDoorType() {
        return doorType;
    }

    public void setDoorType(int doorType) {
        this.doorType = doorType;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public int getDefaultRssi() {
        return defaultRssi;
    }

    public void setDefaultRssi(int defaultRssi) {
        this.defaultRssi = defaultRssi;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public L1ZoneInfo getL1Zone() {
        return l1Zone;
    }

    public void setL1Zone(L1ZoneInfo l1Zone) {
        this.l1Zone = l1Zone;
    }

}
