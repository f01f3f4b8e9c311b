/*
 * Fetches the data returned by getPubTos.do as a GetMerchantAdvertPubTosBean. buildRequest sets
 * only the URL. handleResponse parses the whole JSON reply with Gson.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertPubTosBean;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

public class MerchantAdvertPubTosRequest extends ApiRequest {

    public MerchantAdvertPubTosRequest(){
        super(770);
    }

    @Override
    protected void handleResponse(Object data) {
        GetMerchantAdvertPubTosBean bean = null;
        // Only an JsonElement instance is parsed; null or other data, or a null parse result, goes to
        // reportError.
        if(data != null && data instanceof JsonElement){
            Gson gson = new Gson();
            // Gson returns null for a JSON null reply, and that null then goes to reportError.
            bean = gson.fromJson((JsonElement)data, GetMerchantAdvertPubTosBean.class);
        }
        if(bean != null){
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/merchant", "/advert/getPubTos.do");
        // No body or parameters are added here, and the constructor takes no arguments.
        CommonRequest request = new CommonRequest(url);
        return request;
    }
}
