/*
 * Posts a door id to a grab endpoint and turns the server's boolean reply into an outcome. A true
 * reply ends in notifySuccess(null) and false ends in notifyError with -10001. A missing or
 * non-JSON reply goes to reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class GrabRedPacketRequest extends ApiRequest {

    private String doorId;

    public GrabRedPacketRequest(String doorId) {
        super(284);
        this.doorId = doorId;
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof JsonElement) {
            // Gson's getAsBoolean returns a JSON boolean directly and otherwise runs
            // Boolean.parseBoolean on the text. So the string "true" counts as success, while a
            // number such as 1 or any other text counts as failure.
            boolean isSuccess = ((JsonElement) result).getAsBoolean();
            if (isSuccess) {
                notifySuccess(null);
            } else {
                notifyError(-10001, null);
            }
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/activity/rp/", "grab.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        param.put("doorId", doorId);

        BaseForm form = new BaseForm();
        // If the charset were rejected, the trace would be printed and the request returned
        // without its doorId body.
        try {
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
