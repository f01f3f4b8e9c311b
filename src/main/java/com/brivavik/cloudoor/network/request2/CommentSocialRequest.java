package com.brivavik.cloudoor.network.request2;

import com.b.a.f_2;
import com.b.a.l;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.form.CommentForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.CommonRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * Posts a comment to commentSocial.do; socialId, content and replyToId go to CommentForm as given.
 */
public class CommentSocialRequest extends ApiRequest {

    private String socialId;
    private String content;
    private String replyToId;

    public CommentSocialRequest(String socialId, String content, String replyToId) {
        super(1281);
        this.socialId = socialId;
        this.content = content;
        this.replyToId = replyToId;
    }

    @Override
    protected void handleResponse(Object data) {
        Comment comment = null;
        if(data != null && data instanceof l){
            l ele = (l)data;
            // Success needs a parsable "comment" part; null or non-l data, or a null parse result,
            // ends in reportError.
            l ele_comment = ele.t().c("comment");
            f_2 gson = new f_2();
            comment = gson.a(ele_comment, Comment.class);
        }

        if(comment != null){
            notifySuccess(comment);
        }else{
            reportError();
        }
    }

    @Override
    public HttpRequest createRequest() {
        String url = buildUrl("/user/api/social/", "commentSocial.do");
        CommonRequest request = new CommonRequest(url);

        CommentForm commentForm = new CommentForm(socialId, content, replyToId);

        // On an encoding failure the exception is printed and the request is returned without a
        // body.
        try {
            StringEntity entity = new StringEntity(commentForm.toJSONString(),"utf-8");
            request.setBody(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }

}
