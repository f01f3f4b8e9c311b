/*
 * Fetches one activity by its social id and hands it back as a single Event. buildRequest wraps
 * the id in a JSON body through BaseForm. handleResponse reads the "activity" member of the JSON
 * object response and maps it to an Event with Gson. A missing member or a non-JSON response leads
 * to reportError instead of notifySuccess.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 活动详情
 * @example
 *          <p>
 *          ActivityDetail(String socialId) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li> Event event活动实体</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #ActivityDetail
 */
public class ActivityDetail extends ApiRequest {

    private String socialId;

    public ActivityDetail(String socialId) {
        super(1029);
        this.socialId = socialId;
    }

    @Override
    protected void handleResponse(Object rawResponse) {

        // This starts as null so that both failure paths end in the single reportError branch
        // below: a non-JSON response, and an absent "activity" member (Gson returns null when
        // given a null element).
        Event event = null;
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            event = new Gson().fromJson(((JsonElement) rawResponse).getAsJsonObject().get("activity"),Event.class);
        }
        if (event != null) {
            notifySuccess(event);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "getActivity.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> map = new HashMap<>();
        map.put("socialId", socialId);

        BaseForm baseForm = new BaseForm();
        try {
            // BaseForm turns the one-entry map into a JSON string, which is sent as a UTF-8 string
            // entity.
            request.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

}
