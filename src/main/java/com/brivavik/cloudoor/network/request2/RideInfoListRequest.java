/*
 * Pages through ride info filtered by role and direction. The constructor stores four ints,
 * buildRequest packs them into a GetRideInfoListForm sent as the JSON body, and handleResponse
 * maps the reply to one GetRideInfoListBean. A missing, non-JSON or JSON null reply ends in
 * reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetRideInfoListBean;
import com.brivavik.cloudoor.network.form.GetRideInfoListForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class RideInfoListRequest extends ApiRequest{

    /**
     * All four values are sent as given, with no range check here, so offset and limit reach the
     * server unchanged.
     */
    private int role;
    private int offset;
    private int direction;
    private int limit;

    /**
     * Direction comes before offset here even though the fields are declared the other way round.
     * Because all four are ints, a swapped argument compiles without any warning.
     */
    public RideInfoListRequest(int role, int direction, int offset, int limit){
        super(318);
        this.role = role;
        this.direction = direction;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listRideInfoByRoleAndDirectionOrderByMyInfoWithPaging.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        // The form takes the same role, direction, offset, limit order as this constructor.
        GetRideInfoListForm form = new GetRideInfoListForm(role, direction, offset, limit);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected void handleResponse(Object result) {
        GetRideInfoListBean bean = null;
        if (result != null && result instanceof JsonElement) {
            bean = new Gson().fromJson((JsonElement) result, GetRideInfoListBean.class);
        }
        if (bean != null) {
            notifySuccess(bean);
        } else {
            reportError();
        }
    }
}
