/*
 * Downloads the friend list, saves it to the local database and updates the app's in-memory copy
 * before reporting it. The request carries no parameters. handleResponse maps each element of the
 * top-level JSON array to a Friend and skips nulls. It then calls FriendDao.saveFriends and
 * CloudoorApp.updateFriendList, in that order, and only then notifySuccess.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/** 数据库保存现有好友列表
 * @example
 *          <p>
 *          FriendList() <br>
 *          请求成功后回调参数：
 *          <li>List <Friend>好友列表</li>
 * @see #FriendList
 */
public class FriendList extends ApiRequest {

    public FriendList() {
        super(286);
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        List<Friend> list = new ArrayList<>();
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            Gson gson = new Gson();
            JsonArray arr = ((JsonElement) rawResponse).getAsJsonArray();
            for (JsonElement element : arr) {
                // Elements that Gson maps to null, such as JSON null entries, are left out of the
                // saved and reported list.
                Friend friend = gson.fromJson(element, Friend.class);
                if (friend != null)
                    list.add(friend);
            }
            // Persistence and the app update happen before the callback, so the list is already
            // stored when listeners receive it. An empty array is saved and passed on as well.
            FriendDao.getInstance().saveFriends(list);
            CloudoorApp.getInstance().updateFriendList(list);
            notifySuccess(list);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/im/", "getFriends.do");
        return new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);
    }

}
