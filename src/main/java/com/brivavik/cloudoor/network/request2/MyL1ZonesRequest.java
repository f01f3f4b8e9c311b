/*
 * Fetches the "l1Zones" list, stores it through AccountDao, then passes it to listeners.
 * buildRequest sets only the URL. handleResponse parses the member with a TypeToken so that Gson
 * knows the element type.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.util.List;

public class MyL1ZonesRequest extends ApiRequest{

    public MyL1ZonesRequest(){
        super(307);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getMyL1Zones.do");
        CommonRequest request = new CommonRequest(url);
        return request;
    }

    @Override
    protected void handleResponse(Object object) {
        if(object != null && object instanceof JsonElement){
            JsonElement obj = (JsonElement)object;
            JsonElement ele = obj.getAsJsonObject().get("l1Zones");
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<L1ZoneInfo>>(){}.getType();
            List<L1ZoneInfo> l1Zones = gson.fromJson(ele, listType);
            // Saving is done before notifySuccess is called. A missing "l1Zones" member parses to
            // null, and that null is passed both to updateL1Zones and to listeners.
            AccountDao.getInstance().updateL1Zones(l1Zones);
            notifySuccess(l1Zones);
        }else{
            reportError();
        }
    }

}
