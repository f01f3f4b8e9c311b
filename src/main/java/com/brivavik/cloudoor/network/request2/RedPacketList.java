/*
 * Fetches a page of available red packets, optionally filtered by type, and both stores and
 * returns them. buildRequest sends offset, limit and, for types 1 to 3 only, rpType in a BaseForm
 * JSON body. handleResponse reads the "redPackets" array of the response object and picks
 * WeixinRedPacket, RealRedPacket or PropertyRedPacket for each element from that element's own
 * rpType. It then replaces the stored packets through RedPacketDao, and only after that calls
 * notifySuccess with the list.
 */
package com.brivavik.cloudoor.network.request2;

import android.accounts.AccountsException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.RedPacketDao;
import com.brivavik.cloudoor.network.bean.meta.BaseRedPacket;
import com.brivavik.cloudoor.network.bean.meta.PropertyRedPacket;
import com.brivavik.cloudoor.network.bean.meta.RealRedPacket;
import com.brivavik.cloudoor.network.bean.meta.WeixinRedPacket;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class RedPacketList extends ApiRequest {

    /**
     * These are paging values, sent as strings; for example, limit 10 and offset 0 go out as "10"
     * and "0".
     */
    private int limit;
    private int offset;
    /**
     * This is the filter type. Any value other than 1, 2 or 3 leaves rpType out of the body; for
     * example, 0 sends only offset and limit.
     */
    private int rpType;

    /** 红包列表
     * @example
     *          <p>
     *          RedPacketList(int limit,int offset,int rpType) <br>
     *          <p>
     *          请求成功后回调参数：<br>
     *          <ul>
     *          <li>List<BaseRedPacket>红包列表</li>
     *          </ul>
     *          :
     *          <li>此API失败后回调reportError()</li>
     * @see #RedPacketList(int limit,int offset,int rpType)
     */
    public RedPacketList(int limit, int offset, int rpType) {
        super(306);
        this.limit = limit;
        this.offset = offset;
        this.rpType = rpType;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/activity/rp/", "getAvailableRedPackets.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> map = new HashMap<>();
        // 只有类型1、2、3才作为过滤条件传给服务端
        if (rpType == 1 || rpType == 2 || rpType == 3) {
            map.put("rpType", String.valueOf(rpType));
        }
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));

        BaseForm baseForm = new BaseForm();
        try {
            request.setBody(new StringEntity(baseForm.toJSONString(map), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e2) {
            e2.printStackTrace();
        }

        return request;
    }

    @Override
    protected void handleResponse(Object rawResponse) {

        // The list is declared with the base type so that the three subclasses share one list.
        // Callers need to check the class of each element.
        List<BaseRedPacket> redPackets = new ArrayList<>();
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            Gson gson = new Gson();
            JsonArray arr = ((JsonElement) rawResponse).getAsJsonObject().getAsJsonArray("redPackets");
            for (JsonElement element : arr) {
                // The type is read from each element, independently of the request filter. Each
                // element must carry an rpType member that can be read as an int.
                int ownRpType = element.getAsJsonObject().get("rpType").getAsInt();

                // Types 1, 2 and 3 select the three subclasses. Any other type is skipped, so the
                // list can be shorter than the array.
                if (ownRpType == 1) {
                    WeixinRedPacket weixinRedPacket = gson.fromJson(element, WeixinRedPacket.class);
                    if (weixinRedPacket != null) {
                        redPackets.add(weixinRedPacket);
                    }
                } else if(ownRpType == 2){
                    RealRedPacket realRedPacket = gson.fromJson(element, RealRedPacket.class);
                    if (realRedPacket != null) {
                        redPackets.add(realRedPacket);
                    }
                }else if(ownRpType == 3){
                    PropertyRedPacket propertyRedPacket = gson.fromJson(element, PropertyRedPacket.class);
                    if (propertyRedPacket != null) {
                        redPackets.add(propertyRedPacket);
                    }
                }

            }

            // clearPackets runs before insertPackets, so the stored packets are replaced by this
            // response rather than added to. An empty result still runs both calls.
            try {
                RedPacketDao packetsDao = new RedPacketDao(CloudoorApp.getInstance());
                packetsDao.clearPackets();
                packetsDao.insertPackets(redPackets);
            } catch (AccountsException e) {
                e.printStackTrace();
            }

            notifySuccess(redPackets);

        } else {
            reportError();
        }

    }

}
