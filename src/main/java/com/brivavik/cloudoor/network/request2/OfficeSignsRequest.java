/*
 * Fetches office sign records between two times as a GetOfficeSignsBean. buildRequest sends the
 * two time strings under "from" and "to" as a UTF-8 JSON body built by BaseForm. handleResponse
 * parses the whole reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetOfficeSignsBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class OfficeSignsRequest extends ApiRequest {

    private String fromTime;
    private String toTime;

    /**
     * Either value may be null; it is still put into the map, since HashMap accepts null values.
     */
    public OfficeSignsRequest(String fromTime, String toTime){
        super(298);
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @Override
    protected void handleResponse(Object data) {
        GetOfficeSignsBean bean = null;
        if(data != null && data instanceof JsonElement){
            // Null or non-JsonElement data, or a null parse result, ends in reportError.
            bean = new Gson().fromJson((JsonElement)data, GetOfficeSignsBean.class);
        }
        if(bean != null){
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "office/getSigns.do");
        CommonRequest request = new CommonRequest(url);

        Map<String, Object> map = new HashMap<String, Object>();
        // The strings go out exactly as given; their format and order are not checked here, so a
        // fromTime later than toTime is still sent.
        map.put("from", fromTime);
        map.put("to", toTime);

        BaseForm form = new BaseForm();

        try {
            StringEntity entity = new StringEntity(form.toJSONString(map), "utf-8");
            // If the charset is rejected, the exception is only printed and the request is
            // returned without a body.
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
