/*
 * Posts a JSON form that stars or unstars one good, then reports success with no payload, whatever
 * the reply body holds.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.StarGoodForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class StarGoodRequest extends ApiRequest {
    private String goodId;
    private boolean star;

    /**
     * The have argument is stored as the star field, which is what StarGoodForm receives.
     */
    public StarGoodRequest(String goodId, boolean have) {
        super(330);
        this.goodId = goodId;
        this.star = have;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/good/starGood.do");
        PostRequest request = new PostRequest(url);
        StarGoodForm form = new StarGoodForm(goodId, star);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected void handleResponse(Object respObj) {
        // Any response reaching here is treated as success and listeners get null.
        notifySuccess(null);
    }
}
