/*
 * Reads the server clock: a bodiless request in the URL-encoded format whose JSON number reply is
 * passed on as a long.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

public class ServerTimeRequest extends ApiRequest {

    public ServerTimeRequest() {
        super(282);
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof JsonElement) {
            // getAsLong also parses numeric strings, so both 42 and "42" give 42L, while a
            // non-numeric string throws.
            notifySuccess(((JsonElement) result).getAsLong());
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/utils/", "time.do");
        return new com.brivavik.cloudoor.network.request.ApiRequest(url, BodyFormat.VERSION_URL_ENCODED);
    }
}
