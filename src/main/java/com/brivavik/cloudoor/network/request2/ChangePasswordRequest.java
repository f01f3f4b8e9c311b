/*
 * Changes the account password through one of two endpoints chosen by the request type, sending
 * the passwords as a URL-encoded form. CHANGE_PASSWORD may include the old password, while
 * CHANGE_PASSWORD_2 sends only the new one.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

/**
 * <b>功能描述：</b>修改密码请求<br>
 */
public class ChangePasswordRequest extends ApiRequest {

    /**
     * Copy of the type given to HttpTask, kept here to pick both the endpoint and the parameters.
     */
    private int changeType;
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(int type, String oldPassword, String newPassword) {
        super(type);
        this.changeType = type;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected void handleResponse(Object resp) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = "";
        if (changeType == CHANGE_PASSWORD) {
            url = buildUrl("/user/manage/", "changePassword.do");
        } else if (changeType == CHANGE_PASSWORD_2) {
            url = buildUrl("/user/manage/", "changePassword2.do");
        }
        ApiHttpRequest apiRequest = new ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
        Map<String, String> param = new HashMap<String, String>();
        // The old password is sent only for CHANGE_PASSWORD and only when non-empty. For example,
        // CHANGE_PASSWORD with an empty old password posts newPassword alone, just as
        // CHANGE_PASSWORD_2 does.
        if (changeType == CHANGE_PASSWORD && !TextUtils.isEmpty(oldPassword)) {
            param.put("oldPassword", oldPassword);
        }
        param.put("newPassword", newPassword);
        apiRequest.setBody(new ByteArrayEntity(apiRequest.encodeParams(param)));
        return apiRequest;
    }
}
