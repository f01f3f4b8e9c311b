/*
 * Pays for a prop by posting a PropPaymentForm built from the buyer, prop, quantity and
 * already-paid prop list, and maps the reply to a PropPaymentBean. The form is made once in the
 * constructor, so each buildRequest call serialises that same form object.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.PropPaymentBean;
import com.brivavik.cloudoor.network.form.PropPaymentForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class PropPaymentRequest extends ApiRequest{

    /**
     * Holds every request parameter; buildRequest reads nothing else, so the values chosen at
     * construction decide what is sent.
     */
    private PropPaymentForm propPaymentForm;
    public PropPaymentRequest(String buyerId, String propId, int quantity, List<String> payedProps){
        super(303);
        propPaymentForm = new PropPaymentForm(buyerId, propId, quantity, payedProps);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/prop/zone/", "payment/pay.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        try {
            request.setBody(new StringEntity(propPaymentForm.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected void handleResponse(Object result) {
        PropPaymentBean bean = null;
        if (result != null && result instanceof JsonElement) {
            // A JSON null reply makes Gson return null, and that case goes to reportError instead
            // of reporting success with a null bean.
            bean = new Gson().fromJson((JsonElement) result, PropPaymentBean.class);
        }
        if (bean != null) {
            notifySuccess(bean);
        } else {
            reportError();
        }
    }
}
