/*
 * Pages through used-trade listings filtered by type and city. The constructor stores four ints.
 * buildRequest turns them into string entries of a map that BaseForm serialises as the JSON body.
 * handleResponse maps each element of the reply's "usedTrades" array to a UsedTrade and passes the
 * list on, in the server's order.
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

public class UsedTradeByTypeAndCityRequest extends ApiRequest{

    /**
     * Zero means no type filter: buildRequest leaves the key out of the body altogether.
     */
    private int usedTradeType;
    private int cityId;
    private int offset;
    private int limit;

    public UsedTradeByTypeAndCityRequest(int usedTradeType, int cityId, int offset, int limit){
        super(1031);
        this.usedTradeType = usedTradeType;
        this.cityId = cityId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof JsonElement) {
            List<UsedTrade> usedTrades = new ArrayList<>();
            JsonElement rootNode = (JsonElement) result;
            Gson converter = new Gson();
            // The reply must be an object holding a "usedTrades" array. Each element is added with
            // no null check, so a JSON null element becomes a null entry in the list.
            for (JsonElement usedTradeNode : rootNode.getAsJsonObject().getAsJsonArray("usedTrades")){
                usedTrades.add(converter.fromJson(usedTradeNode, UsedTrade.class));
            }
            notifySuccess(usedTrades);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listUsedTradeByTypeAndCityIdWithPaging.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        // Example: type 0, city 12, offset 20, limit 10 gives a map with only cityId "12", offset
        // "20" and limit "10". Type 3 adds usedTradeType "3". cityId has no such zero check and is
        // always sent.
        if (usedTradeType != 0){
            param.put("usedTradeType", String.valueOf(usedTradeType));
        }
        param.put("cityId", String.valueOf(cityId));
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(limit));


        // Every map value is a String, so the numbers are sent as text, not as JSON numbers, by
        // whatever BaseForm writes for strings.
        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
