/*
 * Loads one merchant by id. buildRequest sends {"merchantId": id} as a UTF-8 JSON body built by
 * BaseForm. handleResponse parses the reply into a GetMerchantBean and passes on only the merchant
 * inside it.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetMerchantBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MerchantRequest extends ApiRequest {

    private String merchantId;

    public MerchantRequest(String merchantId){
        super(769);
        this.merchantId = merchantId;
    }

    @Override
    protected void handleResponse(Object data) {
        GetMerchantBean bean = null;
        // Null or non-JsonElement data skips parsing and ends in reportError.
        if(data != null && data instanceof JsonElement){
            Gson gson = new Gson();
            // A JSON null reply parses to null and so ends in reportError.
            bean = gson.fromJson((JsonElement)data, GetMerchantBean.class);
        }
        if(bean != null){
            // Listeners get bean.getMerchant(), not the bean, and whatever that returns is passed
            // on without a check.
            notifySuccess(bean.getMerchant());
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/get.do");
        CommonRequest request = new CommonRequest(url);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("merchantId", merchantId);

        BaseForm baseForm = new BaseForm();

        try {
            StringEntity entity = new StringEntity(baseForm.toJSONString(map), "utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // If the charset is rejected, the exception is only printed and the request then has
            // no body.
            e.printStackTrace();
        }

        return request;
    }

}
