/*
 * Requests one page of comments for a social post and returns them as a list of Comment.
 * buildRequest puts the social id, offset and limit in a BaseForm JSON body. handleResponse looks
 * up the "comments" array of the response object and maps each element with Gson. Unlike
 * ActivityList, an absent array is treated as failure and triggers reportError rather than a null
 * success.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 评论列表
 * @example
 *          <p>
 *          CommentList(String socialId, int offset, int limit) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li> List<Comment>commentList评论列表</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #CommentList(String socialId, int offset, int limit)
 */
public class CommentList extends ApiRequest {

    /**
     * This identifies the post whose comments are listed and is sent in the same JSON body as the
     * paging values.
     */
    private String socialId;
    private int offset;
    private int limit;

    public CommentList(String socialId, int offset, int limit) {
        super(1282);
        this.socialId = socialId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            JsonElement res = (JsonElement) rawResponse;
            // getAsJsonArray returns null when the member is missing, which the check below
            // catches. An empty array instead gives success with an empty list.
            JsonArray commentsArray = res.getAsJsonObject().getAsJsonArray("comments");
            if (commentsArray == null) {
                reportError();
                // The return stops the method from going on to build a list and call notifySuccess
                // after the error has been reported.
                return;
            }
            List<Comment> comments = new ArrayList<>();
            Gson gson = new Gson();
            for (JsonElement element : commentsArray) {
                // Unlike AlmanacList and FriendList, null results are not filtered here, so a JSON
                // null entry would be added to the list as a null Comment.
                Comment comment = gson.fromJson(element, Comment.class);
                comments.add(comment);
            }
            notifySuccess(comments);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "listCommentSocialWithPaging.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> params = new HashMap<String, String>();

        params.put("socialId", socialId);
        // The paging ints become strings. For example, offset 0 and limit 20 are sent as "0" and
        // "20".
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        BaseForm baseForm = new BaseForm();
        try {
            request.setBody(new StringEntity(baseForm.toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }
}
