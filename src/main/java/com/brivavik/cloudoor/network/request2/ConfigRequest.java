/*
 * Loads the default configuration. The request has no body, and the whole data of a successful
 * reply is decoded into a Config.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Config;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

/**
 * <b>功能描述：</b>获取配置请求<br>
 */
public class ConfigRequest extends ApiRequest {

    public ConfigRequest() {
        super(GET_CONFIG);
    }

    /**
     * A JsonNull data or a non-JsonElement result leaves config null and reaches reportError.
     */
    @Override
    protected void handleResponse(Object resp) {
        Config config = null;
        if (resp != null && resp instanceof JsonElement) {
            Gson gson = new Gson();
            config = gson.fromJson(((JsonElement) resp), Config.class);
        }
        if (config != null) {
            notifySuccess(config);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/config/", "default.do");
        // No parameters are sent, so no body is set on the request.
        return new ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
    }
}
