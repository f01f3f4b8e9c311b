/*
 * Pages through all used-trade listings with no filters, sending only offset and limit in a JSON
 * body built by BaseForm. handleResponse maps each element of the reply's "usedTrades" array to a
 * UsedTrade, in server order. A missing or non-JSON reply ends in reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UsedTradeListRequest extends ApiRequest{

    /**
     * The paging window is sent as given with no bounds check, so a zero or negative limit reaches
     * the server unchanged.
     */
    private int offset;
    private int limit;

    public UsedTradeListRequest(int offset, int limit){
        super(308);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void handleResponse(Object result) {
        // Success carries the UsedTrades of the root's "usedTrades" array, as dispatch 308 expects.
        if (result != null && result instanceof JsonElement) {
            List<UsedTrade> usedTrades = new ArrayList<>();
            Gson converter = new Gson();
            // The root must be a JSON object holding the array. There is no null check per
            // element, so a JSON null item becomes a null entry, and an empty array gives success
            // with an empty list.
            for (JsonElement node : ((JsonElement) result).getAsJsonObject().getAsJsonArray("usedTrades")) {
                usedTrades.add(converter.fromJson(node, UsedTrade.class));
            }
            notifySuccess(usedTrades);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listUsedTradeWithPaging.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        // Both values are sent as decimal strings, so offset 40 and limit 20 become "40" and "20".
        // Unlike the filtered variants, no key is ever left out.
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(limit));


        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
