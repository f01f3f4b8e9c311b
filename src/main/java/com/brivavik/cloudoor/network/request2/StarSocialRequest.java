/*
 * Sends the social id and the on flag as a two-key JSON object and reports success without reading
 * the reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/**
 * 点喜欢或取消喜欢
 */
public class StarSocialRequest extends ApiRequest {
    private String socialId;
    private boolean on;

    public StarSocialRequest(String socialId, boolean on) {
        super(1284);
        this.socialId = socialId;
        this.on = on;
    }

    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "starSocial.do");
        PostRequest request = new PostRequest(url);
        HashMap<String, String> params = new HashMap<>();
        params.put("socialId", socialId);
        // The flag is sent as the string "true" or "false", not as a JSON boolean, because the map
        // holds only strings.
        params.put("on", String.valueOf(on));
        try {
            // UTF-8 is always available in Java, so this catch is not reached in practice.
            request.setBody(new StringEntity(new BaseForm().toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
