/*
 * Fetches details for a batch of users. The id list is wrapped in a GetUsersDetailForm and sent as
 * JSON. The reply array is mapped element by element to UserDetailBean, skipping nulls, and the
 * list goes to notifySuccess.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.UserDetailBean;
import com.brivavik.cloudoor.network.form.GetUsersDetailForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class UsersDetailRequest extends ApiRequest {

    /**
     * Passed to the form when buildRequest runs and serialised right away, so the list's contents
     * at that moment are what get sent.
     */
    private List<String> userIds;

    public UsersDetailRequest(List<String> userIds){
        super(291);
        this.userIds = userIds;
    }

    @Override
    protected void handleResponse(Object result) {
        List<UserDetailBean> userDetailBeans = new ArrayList<>();
        if (result != null && result instanceof JsonElement) {
            Gson converter = new Gson();
            JsonElement arrayNode = (JsonElement) result;
            for (JsonElement item : arrayNode.getAsJsonArray()){
                UserDetailBean bean = converter.fromJson(item, UserDetailBean.class);
                // Null entries in the reply are dropped, so the list can be shorter than the
                // reply: [{...}, null, {...}] gives two beans. An empty array still gives success
                // with an empty list.
                if (bean != null){
                    userDetailBeans.add(bean);
                }
            }
            notifySuccess(userDetailBeans);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getUsersDetail.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);
        GetUsersDetailForm form = new GetUsersDetailForm(userIds);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
