/*
 * Fetches a total pay amount as an int. buildRequest sets only the URL. handleResponse reads
 * "totalPayAmount" from the JSON object reply and never calls reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

public class MyTotalPayAmountRequest extends ApiRequest {

    public MyTotalPayAmountRequest() {
        super(304);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/prop/zone/", "payment/getMyTotalPayAmount.do");
        CommonRequest request = new CommonRequest(url);
        return request;
    }

    @Override
    protected void handleResponse(Object data) {
        // an unusable response is reported as an amount of 0, not as an error
        int totalPayAmount = 0;
        if(data != null && data instanceof JsonElement) {
            JsonElement ele = (JsonElement)data;
            // The reply must be a JSON object holding this member; getAsInt reads it as an int, so
            // a value of 1500 is passed on as 1500.
            totalPayAmount = ele.getAsJsonObject().get("totalPayAmount").getAsInt();
        }
        notifySuccess(totalPayAmount);
    }
}
