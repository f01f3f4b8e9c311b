/*
 * One household's keys as the server sends them. The zone id, zone-user id and address describe
 * the household, and every key in the list belongs to it.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Key;
import java.io.Serializable;
import java.util.List;

/**
 * One household's keys, as keys/my.do and keys/myBorrow.do list them.
 */
public class DoorKeyBean implements Serializable {
    private String l1ZoneId;
    private String zoneUserId;
    private String address;
    /**
     * Never set to an empty list here, so it stays null when the answer leaves it out.
     */
    private List<Key> keys;

    public String getL1ZoneId() {
        return l1ZoneId;
    }

    public void setL1ZoneId(String l1ZoneId) {
        this.l1ZoneId = l1ZoneId;
    }

    public String getZoneUserId() {
        return zoneUserId;
    }

    public void setZoneUserId(String zoneUserId) {
        this.zoneUserId = zoneUserId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

}
