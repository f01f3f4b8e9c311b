/*
 * Posts one zone id as a JSON body to the tempAuthForPublicZone endpoint and reports success with
 * no payload once a reply arrives.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TempZoneAuthRequest extends ApiRequest {
    private String zoneId;

    public TempZoneAuthRequest(String zoneId) {
        super(301);
        this.zoneId = zoneId;
    }

    @Override
    protected void handleResponse(Object respObj) {
        // The reply body is not read; reaching this method is enough for success.
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "tempAuthForPublicZone.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        // The JSON key is l1ZoneId, not zoneId, so the constructor argument travels under a
        // different name.
        params.put("l1ZoneId", zoneId);
        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
