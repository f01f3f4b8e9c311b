/*
 * Builds a request that posts one advert id as a JSON body to the advert thumb endpoint, and
 * reports success with no payload whenever a reply reaches the handler.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AdvertThumbRequest extends ApiRequest{

    private String advertId;

    public AdvertThumbRequest(String advertId){
        super(776);
        this.advertId = advertId;
    }

    @Override
    protected void handleResponse(Object result) {
        // The result is never inspected, so listeners cannot tell what the server answered; they
        // only learn that the call completed.
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/thumb.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        param.put("advertId", advertId);

        BaseForm form = new BaseForm();
        // UTF-8 is a charset every Java platform must support, so this catch is not expected to
        // run; if it did, the request would go out with no body.
        try {
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
