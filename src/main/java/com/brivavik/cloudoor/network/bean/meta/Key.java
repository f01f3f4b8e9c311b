/*
 * Holds one key's data as plain fields whose getters and setters store and return values
 * unchanged, with no checks and no defaults beyond Java's (null strings, zero ints). Being
 * Serializable lets a Key be serialized as part of a RecordKey.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A key: a door and the time it may be used, and who lent it.
 */
public class Key implements Serializable {
    private String name;
    private int doorType;
    private int authStatus;
    private String authFrom;
    /**
     * The validity window is kept as two raw strings; nothing here parses them or checks that
     * authFrom comes before authTo.
     */
    private String authTo;
    private String fromNickname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDoorType() {
        return doorType;
    }

    public void setDoorType(int doorType) {
        this.doorType = doorType;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public String getAuthFrom() {
        return authFrom;
    }

    public void setAuthFrom(String authFrom) {
        this.authFrom = authFrom;
    }

    public String getAuthTo() {
        return authTo;
    }

    public void setAuthTo(String authTo) {
        this.authTo = authTo;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

}
