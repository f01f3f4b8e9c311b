/*
 * Fetches several goods in one call. The id list is posted as JSON through BatchGetGoodByIdForm,
 * and the reply's goodMap object is decoded into a map from id to Good. An absent map ends in
 * reportError instead of success.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.form.BatchGetGoodByIdForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * <b>功能描述：</b>根据ID批量获取商品<br>
 */
public class BatchGetGoodRequest extends ApiRequest {

    /**
     * Held by reference and read only when buildRequest serializes it.
     */
    private List<String> goodIds;

    public BatchGetGoodRequest(List<String> goodIds) {
        super(BATCH_GET_GOOD);
        this.goodIds = goodIds;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/good/batchGetGoodByIds.do");
        ApiHttpRequest apiRequest = new ApiHttpRequest(url);

        BatchGetGoodByIdForm form = new BatchGetGoodByIdForm(goodIds);
        try {
            apiRequest.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }

    /**
     * If the data has no goodMap key, get returns null and Gson's fromJson gives null for it, so
     * the request reports an error. An empty map still counts as success.
     */
    @Override
    protected void handleResponse(Object resp) {
        Map<String, Good> goodMap = null;
        if (resp != null && resp instanceof JsonElement) {
            Gson gson = new Gson();
            goodMap = gson.fromJson(((JsonElement) resp).getAsJsonObject().get("goodMap"),
                    new TypeToken<Map<String, Good>>() {
                    }.getType());
        }
        if (goodMap != null) {
            notifySuccess(goodMap);
        } else {
            reportError();
        }
    }
}
