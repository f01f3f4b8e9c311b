package com.brivavik.cloudoor.network.request;

/**
 * A user API call (see SimpleHttpRequest).
 */
public class ApiRequest extends SimpleHttpRequest {

    public ApiRequest(String url) {
        super(url);
    }

    public ApiRequest(String url, BodyFormat format) {
        super(url, format);
    }
}
