/*
 * Fetches one page of comments for an advert. buildRequest puts advertId, offset and limit into a
 * map, turns it into JSON with BaseForm and posts it as UTF-8. handleResponse parses the whole
 * reply into a GetMerchantAdvertCommentsBean and passes it on.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertCommentsBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MerchantAdvertCommentsRequest extends ApiRequest {

    private String advertId;
    private int offset;
    private int limit;

    /**
     * No range check is made here; zero or negative values are sent to the server as given.
     */
    public MerchantAdvertCommentsRequest(String advertId, int offset, int limit){
        super(779);
        this.advertId = advertId;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    protected void handleResponse(Object data) {
        GetMerchantAdvertCommentsBean bean = null;
        // Null or non-JsonElement data skips parsing and goes to reportError, as does a null parse result.
        if(data != null && data instanceof JsonElement){
            Gson gson = new Gson();
            // Gson maps the whole reply onto the bean, not a single member of it.
            bean = gson.fromJson((JsonElement)data, GetMerchantAdvertCommentsBean.class);
        }
        if(bean != null){
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/getComments.do");
        CommonRequest request = new CommonRequest(url);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("advertId", advertId);
        // offset and limit are sent as strings, not numbers: offset 20 and limit 10 become "20"
        // and "10" in the map.
        map.put("offset", offset + "");
        map.put("limit", limit + "");

        BaseForm baseForm = new BaseForm();

        try {
            StringEntity entity = new StringEntity(baseForm.toJSONString(map), "utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // If the charset is rejected, the exception is only printed and the request has no
            // body.
            e.printStackTrace();
        }

        return request;
    }
}
