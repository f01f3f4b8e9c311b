/*
 * Fetches ride info for owner and passenger, saves each part locally, then passes the whole bean
 * on. buildRequest posts the JSON that BaseForm builds with no extra fields. handleResponse parses
 * the reply into a GetMyRideInfoBean and saves each non-null part through a RideInfoDao made with
 * CloudoorApp.getInstance().
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.network.bean.GetMyRideInfoBean;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyRideInfoRequest extends ApiRequest {

    public MyRideInfoRequest() {
        super(317);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "getMyRideInfo.do");
        CommonRequest request = new CommonRequest(url);
        BaseForm baseForm = new BaseForm();

        try {
            StringEntity entity = new StringEntity(baseForm.toJSONString(),"utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

    @Override
    protected void handleResponse(Object object) {
        GetMyRideInfoBean bean = null;
        if(object != null && object instanceof JsonElement){
            Gson gson = new Gson();
            bean = gson.fromJson((JsonElement) object,GetMyRideInfoBean.class);
        }

        if(bean != null){
            // A new RideInfoDao is created for each successful parse.
            RideInfoDao rideInfoDao = new RideInfoDao(CloudoorApp.getInstance());
            // Each part is saved only when present, so a reply with just one side saves one
            // record; both saves finish before notifySuccess runs.
            if(bean.getRideInfoOfOwnner() != null){
                rideInfoDao.saveRideInfo(bean.getRideInfoOfOwnner());
            }
            if(bean.getRideInfoOfPassenger() != null){
                rideInfoDao.saveRideInfo(bean.getRideInfoOfPassenger());
            }
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

}
