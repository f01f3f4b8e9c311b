/*
 * Requests the listInfoOfPublish.do list with a JSON body produced by a fresh BaseForm and maps
 * the reply to a PublishListBean.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.PublishListBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class PublishListRequest extends ApiRequest{

    public PublishListRequest() {
        super(1026);
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof JsonElement) {
            // The parsed bean is passed on without a null check, so a JSON null reply reaches
            // notifySuccess as null rather than going to reportError.
            notifySuccess(new Gson().fromJson((JsonElement) result, PublishListBean.class));
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listInfoOfPublish.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);
        try {
            // No parameters are added; the body is exactly what toJSONString() gives for a new
            // BaseForm.
            request.setBody(new StringEntity(new BaseForm().toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
