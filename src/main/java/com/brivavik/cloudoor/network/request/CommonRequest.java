package com.brivavik.cloudoor.network.request;

import com.brivavik.cloudoor.network.http.HttpMethod;

/**
 * A merchant or zone API call (see SimpleHttpRequest).
 */
public class CommonRequest extends SimpleHttpRequest {

    public CommonRequest(String url) {
        super(url);
    }

    public CommonRequest(String url, HttpMethod method, BodyFormat format) {
        super(url, method, format);
    }
}
