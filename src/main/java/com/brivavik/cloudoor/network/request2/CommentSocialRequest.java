/*
 * Posts a comment on a social item and passes the server's stored comment to listeners.
 * buildRequest packs the social id, content and reply target into a CommentForm and sends it as a
 * UTF-8 JSON body. handleResponse pulls the "comment" member out of the JSON object reply and
 * parses it with Gson.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.form.CommentForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class CommentSocialRequest extends ApiRequest {

    private String socialId;
    private String content;
    private String replyToId;

    /**
     * All three strings go to CommentForm as given; this class checks none of them, and replyToId
     * may be null.
     */
    public CommentSocialRequest(String socialId, String content, String replyToId) {
        super(1281);
        this.socialId = socialId;
        this.content = content;
        this.replyToId = replyToId;
    }

    @Override
    protected void handleResponse(Object data) {
        Comment comment = null;
        if(data != null && data instanceof JsonElement){
            JsonElement ele = (JsonElement)data;
            // Success needs a parsable "comment" part; null or non-JsonElement data, or a null parse result,
            // ends in reportError.
            JsonElement ele_comment = ele.getAsJsonObject().get("comment");
            Gson gson = new Gson();
            comment = gson.fromJson(ele_comment, Comment.class);
        }

        if(comment != null){
            notifySuccess(comment);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "commentSocial.do");
        CommonRequest request = new CommonRequest(url);

        CommentForm commentForm = new CommentForm(socialId, content, replyToId);

        try {
            // If UTF-8 is rejected, the exception is only printed and the request goes out with no
            // body.
            StringEntity entity = new StringEntity(commentForm.toJSONString(),"utf-8");
            request.setBody(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return request;
    }

}
