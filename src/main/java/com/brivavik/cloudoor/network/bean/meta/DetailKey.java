/*
 * Pairs a key with its household (zone id, zone-user id and address), so keys from several
 * households can share one list. That list is given a total order by door type, then address, then
 * key name.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A key together with the household it belongs to. Keys sort by door type, then address, then name.
 */
public class DetailKey implements Serializable, Comparable<DetailKey> {
    private String l1ZoneId;
    private String zoneUserId;
    private String address;
    private Key key;

    public DetailKey() {
    }

    public DetailKey(String l1ZoneId, String zoneUserId, String address, Key key) {
        this.l1ZoneId = l1ZoneId;
        this.zoneUserId = zoneUserId;
        this.address = address;
        this.key = key;
    }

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

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    @Override
    public int compareTo(DetailKey another) {
        // A missing key counts as door type 0, so it sorts among type-0 keys and is then ordered
        // by address.
        int typeA = key == null ? 0 : key.getDoorType();
        int typeB = another.key == null ? 0 : another.key.getDoorType();
        if (typeA != typeB) {
            // Compares the types explicitly rather than by subtraction, which could overflow for
            // extreme ints; door type 1 against 3 gives -1.
            return typeA < typeB ? -1 : 1;
        }
        int byAddress = compareText(address, another.address);
        if (byAddress != 0) {
            return byAddress;
        }
        // A null key has no name, so it compares as null in the name step.
        return compareText(key == null ? null : key.getName(), another.key == null ? null : another.key.getName());
    }

    /**
     * Null-first text order: two nulls are equal, and null comes before any text. Otherwise
     * String.compareTo decides by UTF-16 code units, so "B" sorts before "a".
     */
    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
