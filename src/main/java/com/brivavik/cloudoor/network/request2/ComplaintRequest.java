/*
 * Submits a complaint by posting its text and reason code, as JSON built by ComplainForm, to the
 * IM API. A successful reply is reported with no value.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.ComplainForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * <b>功能描述：</b>举报投诉请求<br>
 */
public class ComplaintRequest extends ApiRequest {

    private String content;
    /**
     * Numeric reason passed to ComplainForm as is; this class does not check its range.
     */
    private int reason;

    public ComplaintRequest(String content, int reason) {
        super(COMPLAIN);
        this.content = content;
        this.reason = reason;
    }

    /**
     * The reply's data is not read.
     */
    @Override
    protected void handleResponse(Object resp) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/im/", "complain.do");
        ApiHttpRequest apiRequest = new ApiHttpRequest(url);

        ComplainForm complainForm = new ComplainForm(content, reason);
        try {
            apiRequest.setBody(new StringEntity(complainForm.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }
}
