/*
 * Wraps a Key with its lending date and address. Values are set either all at once through the
 * three-argument constructor or one by one through setters on an empty instance.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A lent key together with the date and address it was lent at.
 */
public class RecordKey implements Serializable {
    private String date;
    private String address;
    /**
     * Held by reference, so later changes to the passed Key show through getKey.
     */
    private Key key;

    public RecordKey() {
    }

    public RecordKey(String date, String address, Key key) {
        this.date = date;
        this.address = address;
        this.key = key;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

}
