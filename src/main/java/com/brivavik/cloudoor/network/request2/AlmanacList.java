/*
 * Fetches almanac entries for a date and a number of days and returns them as a list of Almanac.
 * Unlike the JSON-body requests, buildRequest uses the URL-encoded body format and fills the body
 * from request.encodeParams with the two string values. handleResponse expects the response itself
 * to be a JSON array and maps each element on its own.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Almanac;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 获取老黄历
 * @example
 *          <p>
 *	AlmanacList(String date,String days) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li>List <Almanac>list 老黄历实体</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #AlmanacList(String date,String days)
 */
public class AlmanacList extends ApiRequest {

    /**
     * Both values are kept as strings and sent unchanged, so any formatting of the date is left to
     * the caller.
     */
    private String date;
    private String days;

    public AlmanacList(String date,String days) {
        super(281);
        this.date = date;
        this.days = days;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
            List<Almanac> list = new ArrayList<>();
            if (rawResponse != null && rawResponse instanceof JsonElement) {
                Gson gson = new Gson();
                JsonArray arr = ((JsonElement) rawResponse).getAsJsonArray();
                for (JsonElement element : arr) {
                    // Elements that Gson maps to null, such as JSON null entries, are skipped, so
                    // the list can be shorter than the array. An empty array still reports success
                    // with an empty list.
                    Almanac almanac = gson.fromJson(element, Almanac.class);
                    if (almanac != null)
                        list.add(almanac);
                }
                notifySuccess(list);
            }else {
                reportError();
            }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/data/", "laohuangli/get.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);

        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("date",date);
        requestMap.put("days",days);
        // encodeParams turns the two-entry map into bytes that match the URL-encoded format chosen
        // in the constructor call above.
        request.setBody(new ByteArrayEntity(request.encodeParams(requestMap)));

        return request;
    }

}
