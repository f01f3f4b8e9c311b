/*
 * Loads one topic by social id. The id goes out in a JSON body that BaseForm builds from a
 * one-entry map. The reply object's "topic" member is mapped to a Topic, and a missing topic ends
 * in reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TopicRequest extends ApiRequest{

    private String socialId;

    public TopicRequest(String socialId) {
        super(321);
        this.socialId = socialId;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "getTopic.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        // The key name must match what getTopic.do expects; it is the only field in the body.
        param.put("socialId", socialId);

        try {
            request.setBody(new StringEntity(new BaseForm().toJSONString(param), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

    @Override
    protected void handleResponse(Object result) {
        Topic topic = null;
        if (result != null && result instanceof JsonElement) {
            JsonElement rootNode = (JsonElement) result;
            // The reply must be a JSON object. If the "topic" member is absent or JSON null, Gson
            // returns null, which leads to reportError below.
            topic = new Gson().fromJson(rootNode.getAsJsonObject().get("topic"), Topic.class);

        }
        if (topic != null) {
            notifySuccess(topic);
        } else {
            reportError();
        }
    }
}
