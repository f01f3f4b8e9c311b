/*
 * Describes one level-1 zone as a serializable value whose getters and setters copy fields
 * straight through; UserBasicInfo keeps a list of these.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A residential zone (level 1) the user belongs to.
 */
public class L1ZoneInfo implements Serializable {
    private String l1ZoneId;
    private String l1ZoneName;
    private String financialPhone;
    /**
     * A primitive boolean, so an instance whose setter was never called reports false rather than
     * an unknown state.
     */
    private boolean wifiEnabled;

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

    public String getFinancialPhone() {
        return financialPhone;
    }

    public void setFinancialPhone(String financialPhone) {
        this.financialPhone = financialPhone;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

}
