/*
 * Posts {"socialId":...} to deleteUsedTrade.do and reports success no matter what the response
 * holds. The JSON body is built from a one-entry map through BaseForm's map overload.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.client.PostRequest;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 删除闲置
 */
public class DeleteUsedTradeRequest  extends ApiRequest {

    private String socialId;

    public DeleteUsedTradeRequest(String socialId){
        super(312);
        this.socialId=socialId;
    }
    /**
     * Nothing is parsed; notifySuccess gets null on every response that reaches this method.
     */
    @Override
    protected void handleResponse(Object obj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url=buildUrl("/user/api/social/","deleteUsedTrade.do");
        PostRequest request=new PostRequest(url);
        Map<String,String> params=new HashMap<String,String>();
        params.put("socialId",socialId);
        try {
            request.setBody(new StringEntity(new BaseForm().toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
