/*
 * Fetches one ZoneUser from the "zoneUser" member of the reply. buildRequest posts the JSON that
 * BaseForm builds without a map of its own. handleResponse parses that member with Gson and passes
 * it on.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyDefaultZoneUserRequest extends ApiRequest {

    public MyDefaultZoneUserRequest(){
        super(1289);
    }

    @Override
    protected void handleResponse(Object data) {
        if(data != null && data instanceof JsonElement){
            JsonElement ele = (JsonElement)data;
            JsonElement zeEle = ele.getAsJsonObject().get("zoneUser");
            Gson gson = new Gson();
            ZoneUser zoneUser = gson.fromJson(zeEle, ZoneUser.class);
            // The parsed value is not checked: a missing or null "zoneUser" member parses to null,
            // and that null is still reported as success.
            notifySuccess(zoneUser);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getMyDefaultZoneUser.do");
        CommonRequest request = new CommonRequest(url);

        BaseForm baseForm = new BaseForm();
        try {
            // toJSONString is called without a map here, so the body carries only what BaseForm
            // supplies itself.
            StringEntity entity = new StringEntity(baseForm.toJSONString(),"utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
