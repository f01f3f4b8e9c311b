/*
 * Fetches a list of ZoneUser objects from the "zoneUsers" member of the reply. buildRequest sets
 * only the URL. handleResponse parses that member into a typed list and passes it on.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.util.List;

public class MyZoneUsersRequest extends ApiRequest{

    public MyZoneUsersRequest(){
        super(302);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getMyZoneUsers.do");
        CommonRequest request = new CommonRequest(url);
        return request;
    }

    @Override
    protected void handleResponse(Object data) {
        if(data != null && data instanceof JsonElement) {
            JsonElement ele = (JsonElement)data;
            JsonElement zoneUsersEle = ele.getAsJsonObject().get("zoneUsers");
            Gson gson = new Gson();
            // The TypeToken keeps the element type, so each entry becomes a ZoneUser. A missing
            // member yields a null list, which is still reported as success.
            java.lang.reflect.Type type = new TypeToken<List<ZoneUser>>(){}.getType();
            List<ZoneUser> zoneUsers = gson.fromJson(zoneUsersEle, type);
            notifySuccess(zoneUsers);
        }else{
            reportError();
        }
    }

}
