package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Lends a door key (code 272) of the lender's household (zoneUserId) to a user named by mobile or
 * by user id, from a start time (yyyy-MM-dd HH:mm:ss) to an end time; without an end time the key
 * stays lent until given back. Success carries nothing.
 */
public class OrderRequest extends AccountRequest {
    private String zoneUserId;
    private LoginType loginType;
    private String authFrom;
    private String authTo;

    public OrderRequest(String zoneUserId, LoginType loginType, String identifier, String authFrom) {
        this(zoneUserId, loginType, identifier, authFrom, null);
    }

    public OrderRequest(String zoneUserId, LoginType loginType, String identifier, String authFrom, String authTo) {
        super(272);
        this.zoneUserId = zoneUserId;
        this.loginType = loginType;
        this.identifier = identifier;
        this.authFrom = authFrom;
        this.authTo = authTo;
    }

    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/keys/", "lend.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("zoneUserId", zoneUserId);
        params.put(loginType == LoginType.MOBILE ? "mobile" : "trgUserId", identifier);
        params.put("authFrom", authFrom);
        params.put("authTo", authTo);
        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
