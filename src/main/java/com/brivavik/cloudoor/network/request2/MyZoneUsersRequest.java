package com.brivavik.cloudoor.network.request2;

import com.b.a.c.a_2;
import com.b.a.f_2;
import com.b.a.l;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.util.List;

/**
 * Fetches the list under "zoneUsers" from getMyZoneUsers.do.
 */
public class MyZoneUsersRequest extends ApiRequest{

    public MyZoneUsersRequest(){
        super(302);
    }

    @Override
    public HttpRequest createRequest() {
        String url = buildUrl("/user/api/", "getMyZoneUsers.do");
        CommonRequest request = new CommonRequest(url);
        return request;
    }

    @Override
    protected void handleResponse(Object data) {
        if(data != null && data instanceof l) {
            l ele = (l)data;
            l zoneUsersEle = ele.t().c("zoneUsers");
            f_2 gson = new f_2();
            // The anonymous subclass keeps List<ZoneUser> at runtime; the parsed list goes to
            // listeners without a null check.
            java.lang.reflect.Type type = new a_2<List<ZoneUser>>(){}.getType();
            List<ZoneUser> zoneUsers = gson.a(zoneUsersEle, type);
            notifySuccess(zoneUsers);
        }else{
            reportError();
        }
    }

}
