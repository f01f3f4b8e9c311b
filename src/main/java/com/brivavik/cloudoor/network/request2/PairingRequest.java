/*
 * Sends a car gate position update (code 274) as a JSON POST and reports success with no payload.
 * The constructor only stores the zone, plate and status, and buildRequest reads them when it
 * builds the call, so those values must be final when the object is created. handleResponse
 * ignores the answer and only tells the caller the call succeeded.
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
 * Sets the position status of the user's car at a zone's car gate (code 274): zone, plate number
 * and status (0 outside). Success carries nothing.
 */
public class PairingRequest extends ApiRequest {
    private String l1ZoneId;
    private String plateNum;
    private String carPosStatus;

    /**
     * Code 274 goes to the base class; the three values are stored as given, with no checks, and
     * read only by buildRequest.
     */
    public PairingRequest(String l1ZoneId, String plateNum, String carPosStatus) {
        super(274);
        this.l1ZoneId = l1ZoneId;
        this.plateNum = plateNum;
        this.carPosStatus = carPosStatus;
    }

    @Override
    protected void handleResponse(Object respObj) {
        // respObj is never read, so any answer that reaches this method counts as success with a
        // null result.
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/car/", "updatePosStatus.do");
        // This PostRequest posts JSON by default and adds the stored sid header when one exists;
        // setBody then labels the body "application/json; charset=utf-8".
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("l1ZoneId", l1ZoneId);
        params.put("plateNum", plateNum);
        params.put("carPosStatus", carPosStatus);
        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
