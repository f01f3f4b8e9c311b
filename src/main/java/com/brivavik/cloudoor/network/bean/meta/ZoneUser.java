/*
 * Places the user in one household through the zone's id and name, the level-2 and level-3 names,
 * and the unit. Each is a string stored and returned as given.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * The user as a member of one household: zone, building (level 2), entrance (level 3) and unit.
 */
public class ZoneUser implements Serializable {
    /**
     * This record's own id, distinct from l1ZoneId; nothing here links it to a UserBasicInfo.
     */
    private String zoneUserId;
    private String l1ZoneId;
    private String l1ZoneName;
    /**
     * Only level 1 carries an id; levels 2 and 3 carry names only, so they cannot be looked up by
     * id from this object.
     */
    private String l2ZoneName;
    private String l3ZoneName;
    private String unit;

    public String getZoneUserId() {
        return zoneUserId;
    }

    public void setZoneUserId(String zoneUserId) {
        this.zoneUserId = zoneUserId;
    }

    public String getL1ZoneId() {
        return l1ZoneId;
    }

    public void setL1ZoneId(String l1ZoneId) {
        this.l1ZoneId = l1ZoneId;
    }

    public String getL1ZoneName() {
        return l1ZoneName;
    }

    public void setL1ZoneName(String l1ZoneName) {
        this.l1ZoneName = l1ZoneName;
    }

    public String getL2ZoneName() {
        return l2ZoneName;
    }

    public void setL2ZoneName(String l2ZoneName) {
        this.l2ZoneName = l2ZoneName;
    }

    public String getL3ZoneName() {
        return l3ZoneName;
    }

    public void setL3ZoneName(String l3ZoneName) {
        this.l3ZoneName = l3ZoneName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
