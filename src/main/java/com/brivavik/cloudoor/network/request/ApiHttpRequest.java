package com.brivavik.cloudoor.network.request;

/**
 * An account or social API call (see SimpleHttpRequest).
 */
public class ApiHttpRequest extends SimpleHttpRequest {

    public ApiHttpRequest(String url) {
        super(url);
    }

    public ApiHttpRequest(String url, BodyFormat format) {
        super(url, format);
    }
}
