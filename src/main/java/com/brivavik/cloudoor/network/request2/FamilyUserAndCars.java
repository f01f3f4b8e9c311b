/*
 * Fetches the user and car information for the family binding screen as one GetFamilyAndCarsBean.
 * buildRequest sends the zone user id in a URL-encoded body built with encodeParams.
 * handleResponse maps the whole JSON response onto the bean in one Gson call. A null bean or a
 * non-JSON response leads to reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.GetFamilyAndCarsBean;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class FamilyUserAndCars extends ApiRequest {

    /**
     * This is sent as the single "zoneUserId" parameter of the URL-encoded body.
     */
    private String zoneUserId;

    /** 亲情绑定界面获取车辆信息和用户信息
     * @example
     *          <p>
     *          FamilyUserAndCars(String zoneUserId) <br>
     *          <p>
     *          请求成功后回调参数：<br>
     *          <ul>
     *          <li> GetFamilyAndCarsBean</li>
     *          </ul>
     *          :
     *          <li>此API失败后回调reportError()</li>
     * @see #FamilyUserAndCars(String zoneUserId)
     */
    public FamilyUserAndCars(String zoneUserId) {
        super(270);
        this.zoneUserId = zoneUserId;
    }

    @Override
    protected void handleResponse(Object rawResponse) {

        GetFamilyAndCarsBean data = null;
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            Gson gson = new Gson();
            // The entire response is mapped, not a named member, so the bean's fields must match
            // the top-level keys of the response.
            data = gson.fromJson((JsonElement)rawResponse, GetFamilyAndCarsBean.class);
        }
        if (data != null) {
            notifySuccess(data);
        } else {
            reportError();
        }

    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getFamilyUserAndCars.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url,BodyFormat.VERSION_URL_ENCODED);

        Map<String, String> map = new HashMap<>();
        map.put("zoneUserId", zoneUserId);

        // The body is built the same way as in AlmanacList: the map is encoded to bytes for the
        // URL-encoded format chosen above.
        request.setBody(new ByteArrayEntity(request.encodeParams(map)));
        return request;
    }

}
