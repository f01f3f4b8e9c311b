/*
 * Reports an advert click to the merchant API by posting the advert id and its source as a JSON
 * body. Any successful reply counts as done, and its data is never read.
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
 * <b>功能描述：</b>广告点击统计请求<br>
 * 
 */
public class AdvertClickRequest extends ApiRequest {

    private String advertId;
    private String src;

    public AdvertClickRequest(String advertId, String src) {
        super(ADVERT_CLICK);
        this.advertId = advertId;
        this.src = src;
    }

    /**
     * The reply carries nothing this request needs, so success is signalled with null.
     */
    @Override
    protected void handleResponse(Object resp) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/click.do");
        ApiHttpRequest apiRequest = new ApiHttpRequest(url);

        // Both values go into a map that BaseForm.toJSONString serializes. A null advertId or src
        // is still put in the map.
        Map<String, Object> map = new HashMap<>();
        map.put("advertId", advertId);
        map.put("src", src);

        BaseForm form = new BaseForm();
        try {
            apiRequest.setBody(new StringEntity(form.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }
}
