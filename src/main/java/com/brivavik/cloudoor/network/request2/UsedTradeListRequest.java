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

/**
 * Pages through used-trade posts with no filter. Only offset and limit are sent.
 */
public class UsedTradeListRequest extends ApiRequest{

    private int offset;
    private int limit;

    public UsedTradeListRequest(int offset, int limit){
        super(308);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void handleResponse(Object result) {
        // Success carries a single UsedTrade mapped from the whole root node. A null mapping
        // result reports an error.
        UsedTrade usedTrade = null;
        if (result != null && result instanceof JsonElement) {
            usedTrade = new Gson().fromJson((JsonElement) result, UsedTrade.class);
        }
        if (usedTrade != null) {
            notifySuccess(usedTrade);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listUsedTradeWithPaging.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        // Both values are sent as strings. Example: offset 40, limit 20 sends {offset:"40",
        // limit:"20"}.
        Map<String, String> param = new HashMap<>();
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(limit));


        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }
}
