/*
 * Sends a JSON POST that adds one advert to the user's favorites and reports success without
 * reading the reply. buildRequest builds the body from the advert id alone, and handleResponse
 * passes null to listeners.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AddFavoriteRequest extends ApiRequest {
    private String advertId;

    public AddFavoriteRequest(String advertId) {
        super(773);
        this.advertId = advertId;
    }

    @Override
    protected void handleResponse(Object respObj) {
        // Any response that reaches this method counts as success; its content is ignored.
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/addFavorite.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("advertId", advertId);
        BaseForm form = new BaseForm();
        try {
            // UTF-8 is supported on every Java platform, so this catch is not reached in practice.
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
