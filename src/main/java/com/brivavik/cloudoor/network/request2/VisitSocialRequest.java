/*
 * Posts one social post id as JSON to the visitSocial endpoint and reports success with no payload
 * once a reply arrives; the reply body is never read.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class VisitSocialRequest extends ApiRequest {
    private String socialId;

    public VisitSocialRequest(String socialId) {
        super(1287);
        this.socialId = socialId;
    }

    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "visitSocial.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<>();
        // The map has the single key socialId; a null id is passed on to BaseForm as is.
        params.put("socialId", socialId);
        try {
            // UTF-8 is always supported in Java, so this catch is not reached in practice.
            request.setBody(new StringEntity(new BaseForm().toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
