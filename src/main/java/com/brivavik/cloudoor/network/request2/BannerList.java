/*
 * Loads the rotating banners for the zone and returns them as one mixed list. The request sends no
 * parameters and only carries the URL-encoded body format. handleResponse reads a top-level JSON
 * array and chooses the bean class for each element from that element's "type" string.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.AnnouncementBanner;
import com.brivavik.cloudoor.network.bean.meta.LinkBanner;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.ArrayList;
import java.util.List;

/** 获取Banner
 * @example
 *          <p>
 *	BannerList <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li>List list 广播实体</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #BannerList
 */
public class BannerList extends ApiRequest {

    public BannerList() {
        super(278);
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        // The list is declared as List<Object> because it holds two unrelated bean types, so
        // callers must check the class of each element.
        List<Object> banners = new ArrayList<>();
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            Gson gson = new Gson();
            JsonArray arr = ((JsonElement) rawResponse).getAsJsonArray();
            for (JsonElement element : arr) {

                // Each element is expected to carry a "type" member. get returns null when the
                // member is absent, so the call chain depends on it being present.
                String type = element.getAsJsonObject().get("type").getAsString();
                // Type "1" maps to AnnouncementBanner and type "2" maps to LinkBanner. Any other
                // value is dropped, so the list can be shorter than the array.
                if (type.equalsIgnoreCase("1")) {
                    AnnouncementBanner banner = gson.fromJson(element, AnnouncementBanner.class);
                    banners.add(banner);
                }else if(type.equalsIgnoreCase("2")){
                    LinkBanner banner = gson.fromJson(element, LinkBanner.class);
                    banners.add(banner);
                }
            }
            notifySuccess(banners);

        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/prop/zone/", "getBannerRotate.do");
        return new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
    }

}
