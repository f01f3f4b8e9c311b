/*
 * Creates an account by sending the chosen password as a URL-encoded form field. The reply's data
 * is ignored and success carries null.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

/**
 * <b>功能描述：</b>创建用户请求<br>
 */
public class CreateUserRequest extends ApiRequest {

    private String password;

    public CreateUserRequest(String password) {
        super(CREATE_USER);
        this.password = password;
    }

    /**
     * Listeners get null on success.
     */
    @Override
    protected void handleResponse(Object resp) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/manage/", "createUser.do");
        ApiHttpRequest apiRequest = new ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
        // encodeParams turns the single password pair into form bytes, which become the body; no
        // other field is sent.
        Map<String, String> param = new HashMap<String, String>();
        param.put("password", password);
        apiRequest.setBody(new ByteArrayEntity(apiRequest.encodeParams(param)));
        return apiRequest;
    }
}
