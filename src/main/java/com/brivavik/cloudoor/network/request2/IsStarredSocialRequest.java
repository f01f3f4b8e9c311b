/*
 * Asks whether one social item is starred and passes the answer on as a Boolean. buildRequest
 * sends {"socialId": id} as a UTF-8 JSON body built by a new BaseForm. handleResponse reads the
 * boolean "on" member from the JSON object reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class IsStarredSocialRequest extends ApiRequest {

    private String socialId;

    public IsStarredSocialRequest(String socialId){
        super(1283);
        this.socialId = socialId;
    }

    @Override
    protected void handleResponse(Object data) {
        // A null or non-JsonElement response goes to reportError, so a missing answer is never taken as "not
        // starred".
        if(data != null && data instanceof JsonElement){
            // The reply must be a JSON object whose "on" member getAsBoolean can read; for example
            // {"on":true} gives true to notifySuccess.
            boolean on = ((JsonElement) data).getAsJsonObject().get("on").getAsBoolean();
            notifySuccess(on);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "isStarredSocial.do");
        CommonRequest request = new CommonRequest(url);

        Map<String, Object> map = new HashMap<String, Object>();
        // The map holds only this entry; BaseForm.toJSONString decides how it is written out.
        map.put("socialId", socialId);

        // UnsupportedCharsetException is only printed; the request is then returned without a
        // body.
        try {
            StringEntity entity = new StringEntity(new BaseForm().toJSONString(map), "utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
