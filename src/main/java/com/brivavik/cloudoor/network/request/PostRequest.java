package com.brivavik.cloudoor.network.request;

/**
 * A POST API call (see SimpleHttpRequest).
 */
public class PostRequest extends SimpleHttpRequest {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest(String url, BodyFormat format) {
        super(url, format);
    }
}
