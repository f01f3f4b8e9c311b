/*
 * Asks whether one good is starred and reports the answer as a Boolean. buildRequest sends
 * {"goodId": id} as a UTF-8 JSON body built by BaseForm. handleResponse reads the boolean "on"
 * member from the JSON object reply.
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

public class IsStarredGoodRequest extends ApiRequest {

    private String goodId;

    public IsStarredGoodRequest(String goodId){
        super(331);
        this.goodId = goodId;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/good/isStarredGood.do");
        CommonRequest request = new CommonRequest(url);

        Map<String,Object> map = new HashMap<String, Object>();
        map.put("goodId", goodId);

        BaseForm baseForm = new BaseForm();

        try {
            // If the charset is rejected, the exception is only printed and the request is left
            // without a body.
            StringEntity entity = new StringEntity(baseForm.toJSONString(map),"utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected void handleResponse(Object o) {
        // Null or non-JsonElement data is reported as an error, never as false.
        if(o != null && o instanceof JsonElement){
            // Expects the reply to be a JSON object holding "on". getAsBoolean turns it into a
            // primitive, which notifySuccess receives boxed; for example {"on":false} gives false.
            boolean isStarred = ((JsonElement) o).getAsJsonObject().get("on").getAsBoolean();
            notifySuccess(isStarred);
        }else{
            reportError();
        }
    }
}
