/*
 * Lends a car gate key (code 271) with a JSON POST to lendCar.do and reports success with no
 * payload. The constructor stores the household, gate name, login type, identifier and start time,
 * and buildRequest turns them into the body when the call is built. The identifier is kept in a
 * field inherited from the base class.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Lends a car gate key (code 271): the lender's household (zoneUserId) and the gate's name, to a
 * user named by mobile or by user id, from a start time (yyyy-MM-dd HH:mm:ss) on. Success carries
 * nothing.
 */
public class PaymentRequest extends AccountRequest {
    private String zoneUserId;
    private String doorName;
    private LoginType loginType;
    private String authFrom;

    /**
     * identifier is not declared here; it is the inherited field, and buildRequest sends it under
     * a key chosen by loginType.
     */
    public PaymentRequest(String zoneUserId, String doorName, LoginType loginType, String identifier, String authFrom) {
        super(271);
        this.zoneUserId = zoneUserId;
        this.doorName = doorName;
        this.loginType = loginType;
        this.identifier = identifier;
        this.authFrom = authFrom;
    }

    @Override
    protected void handleResponse(Object respObj) {
        // The answer is not read; reaching this method means success, reported with null.
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/keys/", "lendCar.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("zoneUserId", zoneUserId);
        // The gate's name goes under the key "name", beside the lender's household id.
        params.put("name", doorName);
        // Only LoginType.MOBILE sends "mobile"; any other value, null included, sends "trgUserId".
        // For example, MOBILE with identifier "x" puts {"mobile": "x"}.
        params.put(loginType == LoginType.MOBILE ? "mobile" : "trgUserId", identifier);
        params.put("authFrom", authFrom);
        BaseForm form = new BaseForm();
        try {
            // StringEntity encodes the JSON text as UTF-8, and setBody adds the JSON content type
            // because PostRequest defaults to the JSON format.
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
