/*
 * Fetches the addresses bound to a target user for family binding and returns them as a list of
 * strings. buildRequest sends trgUserId in a BaseForm JSON body. handleResponse expects a
 * top-level JSON array of plain values and keeps only the non-empty strings.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 获取亲情绑定地址列表
 * @example
 *          <p>
 *          FamilyAddressList(String trgUserId) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li> List <String> addressList</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #FamilyAddressList
 */
public class FamilyAddressList extends ApiRequest {

    /**
     * The target user id is sent under the key "trgUserId" with no check on its value.
     */
    private String trgUserId;

    public FamilyAddressList(String trgUserId) {
        super(296);
        this.trgUserId = trgUserId;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        List<String> list = new ArrayList<>();
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            JsonArray arr = ((JsonElement) rawResponse).getAsJsonArray();
            for (JsonElement element : arr) {
                // Each element is read with getAsString, so the array is expected to hold plain
                // values rather than objects or nested arrays.
                String ele = element.getAsString();
                // TextUtils.isEmpty drops empty strings, so ["A", "", "B"] yields a two-item list.
                // An array holding only empty strings still reports success with an empty list.
                if (!TextUtils.isEmpty(ele))
                    list.add(ele);
            }
            notifySuccess(list);
        } else {
            reportError();
        }

    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getFamilyAddr.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> map = new HashMap<>();
        map.put("trgUserId", trgUserId);

        BaseForm baseForm = new BaseForm();
        try {
            request.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e2) {
            e2.printStackTrace();
        }

        return request;

    }

}
