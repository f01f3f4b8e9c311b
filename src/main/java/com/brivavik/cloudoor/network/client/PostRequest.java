package com.brivavik.cloudoor.network.client;

import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.SimpleHttpRequest;

/**
 * A POST API call of the door and social clients (see SimpleHttpRequest).
 */
public class PostRequest extends SimpleHttpRequest {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest(String url, BodyFormat format) {
        super(url, format);
    }
}
