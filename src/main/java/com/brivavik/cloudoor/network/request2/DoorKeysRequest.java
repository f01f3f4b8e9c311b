/*
 * Fetches one of three key lists and turns the JSON array reply into a list of beans. The
 * requestType given to the constructor goes to the superclass and is also kept in a field.
 * buildRequest reads that field to pick the endpoint, and handleResponse reads it to pick the bean
 * class for each array item.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.DoorKeyBean;
import com.brivavik.cloudoor.network.bean.GetMyAuthKeysBean;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class DoorKeysRequest extends ApiRequest {

    /**
     * Only 293, 294 and 295 are handled; any other value leaves the URL empty and adds no items,
     * so success would carry an empty list.
     */
    private int requestType;

    public DoorKeysRequest(int requestType){
        super(requestType);
        this.requestType = requestType;
    }

    @Override
    protected void handleResponse(Object result) {
        List<Object> beans = new ArrayList<>();
        if (result != null && result instanceof JsonElement) {
            Gson converter = new Gson();

            JsonElement arrayNode = (JsonElement) result;
            for (JsonElement item: arrayNode.getAsJsonArray()) {
            	// Types 293 and 294 share DoorKeyBean and keep null beans that come from JSON null
            	// items, while 295 uses GetMyAuthKeysBean and drops nulls. Example: type 295 with
            	// a reply of [{...}, null] yields a one-item list; type 293 with the same reply
            	// yields two items.
            	if (requestType == 293 || requestType == 294){
                    DoorKeyBean bean = converter.fromJson(item, DoorKeyBean.class);
                    beans.add(bean);
                }else if (requestType == 295){
                    GetMyAuthKeysBean bean = converter.fromJson(item, GetMyAuthKeysBean.class);
                    if (bean != null){
                        beans.add(bean);
                    }
                }
            }
            notifySuccess(beans);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = "";
        if (requestType == 293){
            url = buildUrl("/user/api/", "keys/my.do");
        }else if (requestType == 294){
            url = buildUrl("/user/api/", "keys/myBorrow.do");
        }else if (requestType == 295){
            url = buildUrl("/user/api/", "keys/myAuth.do");
        }
        return new com.brivavik.cloudoor.network.request.ApiRequest(url);
    }
}
