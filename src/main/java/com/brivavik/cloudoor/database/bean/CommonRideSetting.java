/*
 * Holds ride settings as five plain strings: a work time, a home time, and an address split into
 * address, district and block. The constructor sets all five and each has a getter and setter,
 * with no checks on format or null.
 */
package com.brivavik.cloudoor.database.bean;

import java.io.Serializable;

/**
 * The ride settings the user's ride infos share (table ride_info): times and the home address.
 */
public class CommonRideSetting implements Serializable {
    /**
     * Times are strings, kept in whatever format the caller supplies; nothing here parses or
     * compares them.
     */
    private String workTime;
    private String homeTime;
    private String address;
    private String district;
    private String block;

    /**
     * Values are stored exactly as given, nulls included.
     */
    public CommonRideSetting(String workTime, String homeTime, String address, String district, String block) {
        this.workTime = workTime;
        this.homeTime = homeTime;
        this.address = address;
        this.district = district;
        this.block = block;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getHomeTime() {
        return homeTime;
    }

    public void setHomeTime(String homeTime) {
        this.homeTime = homeTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

}
