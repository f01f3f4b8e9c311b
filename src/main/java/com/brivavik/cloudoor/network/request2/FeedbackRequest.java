/*
 * Builds the remand.do POST from the zone id and key name given to the constructor and sends them
 * as a JSON body. Any answer passed to handleResponse counts as success without being read.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Gives a borrowed key back (code 273): the zone and the key's name. Success carries nothing.
 */
public class FeedbackRequest extends ApiRequest {
    private String l1ZoneId;
    private String keyName;

    public FeedbackRequest(String l1ZoneId, String keyName) {
        super(273);
        this.l1ZoneId = l1ZoneId;
        this.keyName = keyName;
    }

    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/keys/", "remand.do");
        // This PostRequest defaults to the JSON format, so the setBody call below also adds the
        // JSON Content-Type header.
        PostRequest request = new PostRequest(url);
        // A HashMap keeps no order, so the two fields may appear in either order in the JSON; a
        // null zone id or name is stored in the map as it is.
        Map<String, String> params = new HashMap<String, String>();
        params.put("l1ZoneId", l1ZoneId);
        params.put("name", keyName);
        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
