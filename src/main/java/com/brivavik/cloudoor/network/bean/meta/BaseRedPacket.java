/*
 * The fields shared by every red packet, plus a way to write the whole packet out as JSON text.
 */
package com.brivavik.cloudoor.network.bean.meta;

import com.google.gson.Gson;
import java.io.Serializable;

/**
 * What every red packet has; rpType 1 Weixin, 2 real, 3 property.
 */
public class BaseRedPacket implements Serializable {
    private String rpId;
    private String rpName;
    /**
     * Values other than 1, 2 and 3 are stored without any check.
     */
    private int rpType;
    private boolean used;

    public String getRpId() {
        return rpId;
    }

    public void setRpId(String rpId) {
        this.rpId = rpId;
    }

    public String getRpName() {
        return rpName;
    }

    public void setRpName(String rpName) {
        this.rpName = rpName;
    }

    public int getRpType() {
        return rpType;
    }

    public void setRpType(int rpType) {
        this.rpType = rpType;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * The whole packet as JSON text, subclass fields included.
     */
    public String toJsonString() {
        // Gson's toJson(Object) works from the runtime class of this object, which is why subclass
        // fields are written. Under Gson's default settings, null fields are left out.
        return new Gson().toJson(this);
    }

}
