/*
 * A merchant beacon, named by uuid and major, both kept as strings.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A merchant's beacon, named by uuid and major.
 */
public class IBeacon implements Serializable {
    private String uuid;
    /**
     * major is text, so compare it as a string. There is no equals, so two beacons with equal
     * fields are still distinct objects.
     */
    private String major;

    public IBeacon() {
    }

    public IBeacon(String uuid, String major) {
        this.uuid = uuid;
        this.major = major;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

}
