/*
 * Fetches a single bill by its good-bill id and returns it as a Bill. buildRequest puts the id
 * into a BaseForm JSON body. handleResponse takes the "bill" member of the response object and
 * maps it with Gson. A non-JSON response or a missing bill leads to reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BillDetail extends ApiRequest {

    /**
     * This is sent as the sole "goodBillId" entry of the JSON request body.
     */
    private String goodBillId;

    /** 账单详细信息API
     * @example
     *          <p>
     *          BillDetail(String goodBillId) <br>
     *          <p>
     *          请求成功后回调参数：<br>
     *          <ul>
     *          <li> Bill bill账单实体</li>
     *          </ul>
     *          :
     *          <li>此API失败后回调reportError()</li>
     * @see #BillDetail
     */
    public BillDetail(String goodBillId) {
        super(1033);
        this.goodBillId = goodBillId;
    }

    @Override
    protected void handleResponse(Object rawResponse) {

        // Starting from null lets both failure paths, no JSON and no "bill" member, share the
        // single reportError branch. Gson returns null when given a null element.
        Bill bill = null;
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            bill = new Gson().fromJson(((JsonElement) rawResponse).getAsJsonObject().get("bill"),Bill.class);
        }
        if (bill != null) {
            notifySuccess(bill);
        } else {
            reportError();
        }

    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/good/getBill.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> map = new HashMap<>();
        map.put("goodBillId", goodBillId);

        BaseForm baseForm = new BaseForm();
        try {
            // BaseForm serialises the map, and the result is sent as a UTF-8 string entity, the
            // same way as the other JSON-body requests.
            request.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

}
