package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Asks a user to become a friend (code 288), named by user id or by account (mobile), with a
 * message. A null id or account is left out. Success carries nothing.
 */
public class TripleRequest extends ApiRequest {
    private String trgUserId;
    private String account;
    private String comment;

    public TripleRequest(String trgUserId, String account, String comment) {
        super(288);
        this.trgUserId = trgUserId;
        this.account = account;
        this.comment = comment;
    }

    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/im/", "invite.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("trgUserId", trgUserId);
        params.put("account", account);
        params.put("comment", comment);
        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
