/*
 * Cancels one bill by posting its goodBillId as JSON to the merchant goods API; the reply's data
 * is not read.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 取消账单
 */
public class CancelBillRequest extends ApiRequest {

    /**
     * Identifier of the bill to cancel, sent unchanged.
     */
    private String goodBillId;

    public CancelBillRequest(String goodBillId) {
        super(CANCEL_BILL);
        this.goodBillId = goodBillId;
    }

    /**
     * Success carries no value, so listeners get null.
     */
    @Override
    protected void handleResponse(Object resp) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/good/cancelBill.do");
        ApiHttpRequest apiRequest = new ApiHttpRequest(url);
        // BaseForm.toJSONString builds the body as a one-key JSON object from this map, and the
        // StringEntity fixes the encoding to utf-8.
        Map<String, Object> map = new HashMap<>();
        map.put("goodBillId", goodBillId);
        try {
            BaseForm baseForm = new BaseForm();
            apiRequest.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }
}
