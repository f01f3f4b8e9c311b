/*
 * Asks whether a given social post has been liked and reports the answer as a Boolean.
 * buildRequest sends the social id in a BaseForm JSON body. handleResponse reads the boolean "on"
 * member of the response object. A null or non-JSON response triggers reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 判断某条Social是否被点赞
 * @example
 *          <p>
 *          IsLikeSocial(String socialId) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li> boolean liked</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #IsLikeSocial(String socialId)
 */
public class IsLikeSocial extends ApiRequest {

    /**
     * This is the post being checked, sent under the key "socialId".
     */
    private String socialId;

    /** 判断某条Social是否被点赞
     */
    public IsLikeSocial(String socialId) {
        super(327);
        this.socialId = socialId;
    }

    @Override
    public HttpRequest buildRequest() {
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(buildUrl("/user/api/social/", "isLikeSocial.do"));

        Map<String, String> map = new HashMap<>();
        map.put("socialId", socialId);

        BaseForm baseForm = new BaseForm();
        try {
            request.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e2) {
            e2.printStackTrace();
        }

        return request;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            // The flag comes from the "on" member, which must be present because get returns null
            // for a missing member. Boolean.valueOf boxes the value for notifySuccess.
            notifySuccess(Boolean.valueOf(((JsonElement) rawResponse).getAsJsonObject().get("on").getAsBoolean()));
        } else {
            reportError();
        }
    }

}
