/*
 * Requests one page of activities and returns them as a list of Event. buildRequest sends offset
 * and limit as strings in a BaseForm JSON body. handleResponse deserialises the "activities" array
 * of the response object with a Gson TypeToken. Any JsonElement response is passed on as success;
 * only a null or non-JSON response triggers reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 活动列表
 * @example
 *          <p>
 *          ActivityList(int offset, int limit) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li> List<Event>,Event活动实体</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #ActivityList
 */
public class ActivityList extends ApiRequest {

    /**
     * These are paging values sent to the server as strings through String.valueOf. For example,
     * offset 20 and limit 10 become "20" and "10".
     */
    private int offset;
    private int limit;

    public ActivityList(int offset, int limit) {
        super(1027);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            Gson gson = new Gson();
            JsonElement actObj = ((JsonElement) rawResponse).getAsJsonObject().get("activities");
            // The anonymous TypeToken subclass keeps the generic List<Event> type, so Gson builds
            // Event objects rather than maps. If "activities" is absent, Gson yields null, and
            // that null is still passed to notifySuccess.
            ArrayList<Event> activitys = gson.fromJson(actObj, new com.google.gson.reflect.TypeToken<List<Event>>() {
            }.getType());
            notifySuccess(activitys);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listActivityWithPaging.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));

        BaseForm baseForm = new BaseForm();
        try {
            request.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

}
