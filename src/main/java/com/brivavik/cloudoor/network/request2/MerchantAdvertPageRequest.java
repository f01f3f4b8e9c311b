/*
 * Requests a page of adverts, sending zone ids, tags, beacons, a valid-only flag, offset and
 * limit. The constructor stores these values. buildRequest hands all six to
 * GetMerchantAdvertByPageForm and posts its JSON as UTF-8. handleResponse parses the whole reply
 * into a GetMerchantAdvertByPageBean, or reports an error.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertByPageBean;
import com.brivavik.cloudoor.network.bean.meta.IBeacon;
import com.brivavik.cloudoor.network.form.GetMerchantAdvertByPageForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MerchantAdvertPageRequest extends ApiRequest {

    private boolean onlyValid;
    private int offset;
    private int limit;

    private List<String> zoneIds;
    private List<String> tags;
    /**
     * Protected, unlike the other fields, so subclasses can read or replace the beacon list before
     * buildRequest runs.
     */
    protected List<IBeacon> beacons;

    public MerchantAdvertPageRequest(List<String> zoneIds, List<String> tags, List<IBeacon> beacons, boolean onlyValid, int offset, int limit){
        super(771);
        // The lists are kept by reference, not copied, so changes the caller makes before
        // buildRequest appear in the body.
        this.zoneIds = zoneIds;
        this.tags = tags;
        this.beacons = beacons;
        this.onlyValid = onlyValid;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/gets.do");
        CommonRequest request = new CommonRequest(url);

        // Unlike the map-based requests, the shape of the body is set by
        // GetMerchantAdvertByPageForm rather than by BaseForm with a map.
        GetMerchantAdvertByPageForm form = new GetMerchantAdvertByPageForm(zoneIds, tags, beacons, onlyValid, offset, limit);

        try {
            // If the charset is rejected, the exception is only printed and the request is
            // returned without a body.
            StringEntity entity = new StringEntity(form.toJSONString(), "utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

    @Override
    protected void handleResponse(Object data) {
        GetMerchantAdvertByPageBean bean = null;
        if(data != null && data instanceof JsonElement) {
            Gson gson = new Gson();
            // The parse is wrapped so that malformed JSON, which makes Gson throw, is printed and
            // ends in reportError instead of escaping handleResponse.
            try {
                bean = gson.fromJson((JsonElement) data, GetMerchantAdvertByPageBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A JSON null reply parses to null and so also reaches reportError.
        if(bean != null){
            notifySuccess(bean);
        }else{
            reportError();
        }
    }
}
