/*
 * Fetches the current user's profile and stores it through AccountDao, then passes the same
 * UserBasicInfo to listeners. The request uses the URL-encoded body format and sets no body of its
 * own.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.meta.UserBasicInfo;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

public class ProfileRequest extends ApiRequest{

    public ProfileRequest(){
        super(262);
    }

    @Override
    protected void handleResponse(Object result) {
        UserBasicInfo bean = null;
        if (result != null) {
            // The result is cast without an instanceof check, so any non-null result must be a
            // JsonElement. A JSON null reply gives a null bean and goes to reportError.
            bean = new Gson().fromJson((JsonElement) result, UserBasicInfo.class);
        }
        if (bean != null){
            // The stored record is updated before notifySuccess is called and is left alone when
            // parsing yields no bean.
            AccountDao.getInstance().updateUserInfo(bean);
            notifySuccess(bean);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/manage/", "getProfile.do");
        return new com.brivavik.cloudoor.network.request.ApiRequest(url, BodyFormat.VERSION_URL_ENCODED);
    }
}
