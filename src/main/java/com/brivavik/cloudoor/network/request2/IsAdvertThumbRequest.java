/*
 * Asks the server about the thumb state of one advert and passes on the parsed reply. buildRequest
 * sends a one-entry map {"advertId": id} through BaseForm as a UTF-8 JSON body. handleResponse
 * turns the whole reply into a GetIsMerchantAdvertThumbBean and passes it on, or reports an error.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetIsMerchantAdvertThumbBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class IsAdvertThumbRequest extends ApiRequest {

    private String advertId;

    public IsAdvertThumbRequest(String advertId){
        super(778);
        this.advertId = advertId;
    }

    @Override
    protected void handleResponse(Object data) {
        GetIsMerchantAdvertThumbBean bean = null;
        Gson gson = new Gson();
        // The cast is inside the try, so a non-JsonElement or unparsable response leaves bean null and ends
        // in reportError rather than throwing.
        try {
            bean = gson.fromJson((JsonElement) data, GetIsMerchantAdvertThumbBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(bean != null){
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/isThumb.do");
        CommonRequest request = new CommonRequest(url);

        Map<String, Object> map = new HashMap<String, Object>();
        // The id is put into the map as given; a null id is still stored, since HashMap accepts
        // null values.
        map.put("advertId", advertId);

        BaseForm baseForm = new BaseForm();

        try {
            // The map has one entry, so the JSON body carries only the advert id, in the form
            // BaseForm writes it.
            StringEntity entity = new StringEntity(baseForm.toJSONString(map), "utf-8");
            // If the charset is rejected, the setBody call is skipped, so the request is returned
            // without a body.
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
