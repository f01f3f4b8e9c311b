/*
 * Loads a list of MyAddress objects. buildRequest makes a GET request with the URL-encoded body
 * format and no parameters. handleResponse parses each element of the JSON array reply on its own.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.MyAddress;
import com.brivavik.cloudoor.network.http.HttpMethod;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.util.ArrayList;
import java.util.List;

public class MyAddressListRequest extends ApiRequest{

    public MyAddressListRequest(){
        super(269);
    }

    @Override
    protected void handleResponse(Object data) {
        List<MyAddress> addresses = new ArrayList<MyAddress>();
        if(data != null && data instanceof JsonElement){
            Gson gson = new Gson();
            JsonElement ele = (JsonElement)data;
            for(JsonElement e : ele.getAsJsonArray()){
            	MyAddress addr = gson.fromJson(e, MyAddress.class);
            	// Elements that parse to null, such as JSON nulls, are skipped; an empty array
            	// still succeeds with an empty list.
            	if(addr!=null){
                    addresses.add(addr);
            	}
            }
            notifySuccess(addresses);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getMyAddress.do");
        // The method and body format are set explicitly here, while most other requests use the
        // single-argument CommonRequest constructor.
        CommonRequest request = new CommonRequest(url, HttpMethod.GET, BodyFormat.VERSION_URL_ENCODED);
        return request;
    }

}
