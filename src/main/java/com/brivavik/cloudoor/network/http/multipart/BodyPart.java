package com.brivavik.cloudoor.network.http.multipart;

/**
 * A part of a multipart body sent straight through HttpClient (a form field or a file).
 */
public abstract class BodyPart extends ContentPart {

    protected BodyPart(String name) {
        super(name);
    }
}
