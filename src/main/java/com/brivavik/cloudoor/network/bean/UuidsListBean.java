package com.brivavik.cloudoor.network.bean;

import java.io.Serializable;

/**
 * Answer of ibeacon/getByUserLocation.do: the beacon uuids near the user.
 */
public class UuidsListBean implements Serializable {
    private String[] uuids;

    public String[] getUuids() {
        return uuids;
    }

    public void setUuids(String[] uuids) {
        this.uuids = uuids;
    }

}
