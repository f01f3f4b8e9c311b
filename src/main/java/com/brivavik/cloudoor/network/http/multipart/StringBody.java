/*
 * Sends one text field of a multipart body, tagged as UTF-8 plain text.
 */
package com.brivavik.cloudoor.network.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A text field of a multipart body, in UTF-8.
 */
public class StringBody extends BodyPart {

    private final String value;

    public StringBody(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        // A null value is sent as an empty string, so the field's name still appears in the body.
        builder.addTextBody(getName(), value == null ? "" : value, ContentType.create("text/plain", "UTF-8"));
    }
}
