/*
 * The app configuration from the server: two reload settings, both kept as strings.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * The app configuration (config/default.do).
 */
public class Config implements Serializable {
    /**
     * Both are raw strings. Any number in them must be parsed by the caller, and a missing member
     * stays null.
     */
    private String reloadTimes;
    private String reloadDays;

    public String getReloadTimes() {
        return reloadTimes;
    }

    public void setReloadTimes(String reloadTimes) {
        this.reloadTimes = reloadTimes;
    }

    public String getReloadDays() {
        return reloadDays;
    }

    public void setReloadDays(String reloadDays) {
        this.reloadDays = reloadDays;
    }

}
