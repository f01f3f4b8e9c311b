/*
 * Checks a mobile number and password with the server through a URL-encoded form and reports the
 * server's boolean answer.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class VerifyPasswordRequest extends ApiRequest {
    private String mobile;
    private String password;

    public VerifyPasswordRequest(String mobile, String password) {
        super(267);
        this.mobile = mobile;
        this.password = password;
    }

    @Override
    protected void handleResponse(Object respObj) {
        if (respObj != null && respObj instanceof JsonElement) {
            // respJson is read directly as a boolean, so the reply data is expected to be the
            // value itself rather than an object holding it.
            JsonElement respJson = (JsonElement) respObj;
            // A null or non-JsonElement response reports an error rather than false, so callers see three
            // outcomes.
            notifySuccess(Boolean.valueOf(respJson.getAsBoolean()));
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/manage/", "verifyPassword.do");
        PostRequest request = new PostRequest(url, BodyFormat.VERSION_URL_ENCODED);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        // Both fields go into the form body, not the URL query.
        request.setBody(new ByteArrayEntity(request.encodeParams(params)));
        return request;
    }
}
