/*
 * Sends a list of accounts to the server and gets back a list of account strings. buildRequest
 * wraps the list in a GetIsUserRegForm and posts it as UTF-8 JSON. handleResponse walks the JSON
 * array reply and collects its non-empty strings.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.form.GetIsUserRegForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class IsUserRegRequest extends ApiRequest {

    private List<String> accounts;

    /**
     * The list is kept by reference and is read only when buildRequest builds the form.
     */
    public IsUserRegRequest(List<String> accounts){
        super(297);
        this.accounts = accounts;
    }

    @Override
    protected void handleResponse(Object data) {
        // A new list is built for each response, so an empty array reply gives an empty list as
        // success, not an error.
        List<String> notRegs = new ArrayList<String>();
        if(data != null && data instanceof JsonElement){
            JsonElement ele = (JsonElement) data;
            for(JsonElement e : ele.getAsJsonArray()){
                String account = e.getAsString();
                // TextUtils.isEmpty drops null and "" entries, so ["a","","b"] yields ["a","b"].
                if(!TextUtils.isEmpty(account)){
                    notRegs.add(account);
                }
            }
            notifySuccess(notRegs);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "isUserReg.do");
        CommonRequest request = new CommonRequest(url);

        GetIsUserRegForm form = new GetIsUserRegForm(accounts);

        try {
            StringEntity stringEntity = new StringEntity(form.toJSONString(),"utf-8");
            request.setBody(stringEntity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
