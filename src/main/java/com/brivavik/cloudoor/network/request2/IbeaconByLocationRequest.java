/*
 * Requests the getByUserLocation endpoint without setting a body and maps the JSON reply to a
 * UuidsListBean. A reply that is absent, not JSON or JSON null goes to reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.UuidsListBean;
import com.brivavik.cloudoor.network.http.HttpRequest;

public class IbeaconByLocationRequest extends ApiRequest {

    public IbeaconByLocationRequest() {
        super(514);
    }

    @Override
    protected void handleResponse(Object result) {
        UuidsListBean bean = null;
        if (result != null && result instanceof JsonElement) {
            // The element is written back to JSON text and parsed again. For a JSON null reply
            // that text is "null", which Gson reads as a null bean, so reportError follows.
            bean = new Gson().fromJson(result.toString(), UuidsListBean.class);
        }
        if (bean != null) {
            notifySuccess(bean);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/ibeacon/getByUserLocation.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        return request;
    }
}
