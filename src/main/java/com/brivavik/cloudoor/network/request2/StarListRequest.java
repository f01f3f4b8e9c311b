/*
 * Requests the listInfoOfStar.do list with a literal empty JSON object as the body and maps the
 * reply to a StarListBean.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.StarListBean;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class StarListRequest extends ApiRequest{

    public StarListRequest() {
        super(1025);
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof JsonElement) {
            // A JSON null reply is not filtered: Gson returns null and notifySuccess receives it.
            notifySuccess(new Gson().fromJson((JsonElement) result, StarListBean.class));
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listInfoOfStar.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);
        try {
            // The body is the fixed text {} rather than a serialised form, so no fields at all are
            // sent.
            request.setBody(new StringEntity("{}", "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
