/*
 * Confirms a verification code by posting it as a URL-encoded form to one of two endpoints. The
 * request type, CONFIRM_VERIFY_CODE or CONFIRM_VERIFY_CODE_REG, picks which one.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

/**
 * <b>功能描述：</b>验证码请求<br>
 */
public class VerifyCodeRequest extends ApiRequest {

    /**
     * Same value as the type given to the superclass, kept to choose the endpoint.
     */
    private int requestCode;
    private String verifyCode;

    public VerifyCodeRequest(int code, String verifyCode) {
        super(code);
        this.requestCode = code;
        this.verifyCode = verifyCode;
    }

    /**
     * The reply's data is not read, and success carries null.
     */
    @Override
    protected void handleResponse(Object resp) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = "";
        if (requestCode == CONFIRM_VERIFY_CODE) {
            url = buildUrl("/user/manage/", "confirmVerifyCode.do");
        } else if (requestCode == CONFIRM_VERIFY_CODE_REG) {
            url = buildUrl("/user/manage/", "confirmVerifyCode4Reg.do");
        }
        ApiHttpRequest apiRequest = new ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);

        // Only verifyCode is sent, whichever endpoint is used.
        Map<String, String> param = new HashMap<String, String>();
        param.put("verifyCode", verifyCode);

        apiRequest.setBody(new ByteArrayEntity(apiRequest.encodeParams(param)));
        return apiRequest;
    }
}
