/*
 * Fetches one page of PropOrder records under the prop payment path. buildRequest posts offset and
 * limit through BaseForm as UTF-8 JSON. handleResponse reads the "propOrders" member and parses it
 * into a typed list.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MySuccPropOrdersRequest extends ApiRequest {

    private int limit;
    private int offset;

    /**
     * The arguments come as (offset, limit), the same order in which the map is filled; the fields
     * are assigned in the other order, which has no effect.
     */
    public MySuccPropOrdersRequest(int offset, int limit) {
        super(305);
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/prop/zone/", "payment/getMySuccPropOrders.do");
        CommonRequest request = new CommonRequest(url);

        BaseForm form;

        Map<String, Object> map = new HashMap<String, Object>();
        // Both values go out as strings: offset 0 and limit 20 become "0" and "20".
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));

        form = new BaseForm();

        try {
            StringEntity entity = new StringEntity(form.toJSONString(map), "utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

    @Override
    protected void handleResponse(Object data) {
        if(data != null && data instanceof JsonElement) {
            JsonElement ele = (JsonElement)data;
            JsonElement propOrdersEle = ele.getAsJsonObject().get("propOrders");
            Gson gson = new Gson();
            // The TypeToken keeps List<PropOrder> at run time, so Gson builds PropOrder elements
            // rather than generic maps.
            java.lang.reflect.Type type = new TypeToken<List<PropOrder>>(){}.getType();
            List<PropOrder> propOrders = gson.fromJson(propOrdersEle, type);
            // A missing "propOrders" member parses to null, and that null is passed on as success.
            notifySuccess(propOrders);
        }else{
            reportError();
        }
    }
}
