/*
 * Loads one used-trade post by social id. The id is posted as a one-entry JSON map built by
 * BaseForm, and the reply object's "usedTrade" member is mapped to a UsedTrade.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UsedTradeRequest extends ApiRequest{

    private String socialId;

    public UsedTradeRequest(String socialId){
        super(313);
        this.socialId = socialId;
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof JsonElement) {
            JsonElement rootNode = (JsonElement) result;
            Gson converter = new Gson();
            // If the member is absent or JSON null, Gson returns null, and with no null check
            // between parsing and notifying, that null goes to notifySuccess.
            JsonElement node = rootNode.getAsJsonObject().get("usedTrade");
            // The root must be a JSON object; only its "usedTrade" member is read and other
            // members are ignored.
            notifySuccess((converter.fromJson(node, UsedTrade.class)));
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "getUsedTrade.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        param.put("socialId", socialId);

        BaseForm form = new BaseForm();
        try {
            // If the charset were rejected, the request would be returned without the socialId
            // body.
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
