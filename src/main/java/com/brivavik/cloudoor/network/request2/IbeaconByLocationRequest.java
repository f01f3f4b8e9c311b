package com.brivavik.cloudoor.network.request2;

import com.b.a.f_2;
import com.b.a.l;
import com.brivavik.cloudoor.network.bean.UuidsListBean;
import com.brivavik.cloudoor.network.http.HttpRequest;

/**
 * Requests getByUserLocation.do. No body is set on the request.
 */
public class IbeaconByLocationRequest extends ApiRequest {

    public IbeaconByLocationRequest() {
        super(514);
    }

    @Override
    protected void handleResponse(Object result) {
        UuidsListBean bean = null;
        if (result != null && result instanceof l) {
            // The node is mapped from its string form rather than passed directly. A null mapping
            // result reports an error.
            bean = new f_2().a(result.toString(), UuidsListBean.class);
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
