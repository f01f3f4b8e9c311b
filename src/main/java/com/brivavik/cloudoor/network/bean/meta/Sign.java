package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * One day of office sign-ins: the date and the times signed on and off.
 */
public class Sign implements Serializable {
    private String date;
    private String on;
    private String off;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

}
