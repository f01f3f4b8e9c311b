package com.brivavik.cloudoor.network.request2;

import com.b.a.c.a_2;
import com.b.a.f_2;
import com.b.a.l;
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
    public HttpRequest createRequest() {
        String url = buildUrl("/user/api/", "getMyL1Zones.do");
        CommonRequest request = new CommonRequest(url);
        return request;
    }

    @Override
    protected void handleResponse(Object object) {
        if(object != null && object instanceof l){
            l obj = (l)object;
            l ele = obj.t().c("l1Zones");
            f_2 gson = new f_2();
            // The {} creates an anonymous subclass, which keeps the List<L1ZoneInfo> type argument
            // at runtime despite erasure.
            java.lang.reflect.Type listType = new a_2<List<L1ZoneInfo>>(){}.getType();
            List<L1ZoneInfo> l1Zones = gson.a(ele, listType);
            // The cache is updated before listeners are notified, so a listener reading AccountDao
            // already sees the new zones.
            AccountDao.getInstance().updateL1Zones(l1Zones);
            notifySuccess(l1Zones);
        }else{
            reportError();
        }
    }

}
