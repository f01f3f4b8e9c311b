package com.brivavik.cloudoor.network.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * One named part of a multipart/form-data body.
 */
public abstract class ContentPart {

    private final String name;

    protected ContentPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds this part to the body being built.
     */
    abstract void addTo(MultipartEntityBuilder builder);
}
