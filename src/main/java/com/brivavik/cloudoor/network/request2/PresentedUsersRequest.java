/*
 * Fetches one page of presented users for a social item. buildRequest posts socialId, offset and
 * limit through BaseForm as UTF-8 JSON. handleResponse parses the whole reply into a
 * GetPresentedUsersBean.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetPresentedUsersBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class PresentedUsersRequest extends ApiRequest {

    private String socialId;
    private int offset;
    private int limit;

    /**
     * The id and the paging values are stored as given and are read only when buildRequest runs.
     */
    public PresentedUsersRequest(String socialId, int offset, int limit) {
        super(1030);
        this.socialId = socialId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void handleResponse(Object object) {
        if(object != null && object instanceof JsonElement){
            JsonElement ele = (JsonElement)object;
            Gson gson = new Gson();
            // Whatever the parse returns goes to notifySuccess with no null check; only null or
            // non-JsonElement data reaches reportError.
            GetPresentedUsersBean bean = gson.fromJson(ele, GetPresentedUsersBean.class);
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listPresentedUserBySocialIdWithPaging.do");
        CommonRequest request = new CommonRequest(url);

        BaseForm form;

        // Each key maps to a String, so the JSON carries three string values.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("socialId", socialId);
        // offset and limit travel as strings: offset 40 and limit 20 become "40" and "20".
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));

        form = new BaseForm();

        try {
            StringEntity entity = new StringEntity(form.toJSONString(map), "utf-8");
            // If the charset is rejected, the exception is only printed and the request then has
            // no body.
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
