package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A banner of the service screen; type "1" an announcement, "2" a link.
 */
public class AbstractBanner implements Serializable {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
