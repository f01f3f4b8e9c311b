/*
 * Posts a social comment id and a free-text content string as a two-key JSON object to the
 * tipoffSocialComment endpoint. Any reply that arrives is treated as success with no payload.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TipoffCommentRequest extends ApiRequest {
    private String socialCommentId;
    private String content;

    public TipoffCommentRequest(String socialCommentId, String content) {
        super(1285);
        this.socialCommentId = socialCommentId;
        this.content  = content;
    }

    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "tipoffSocialComment.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("socialCommentId", socialCommentId);
        // A null content goes into the map as is; how it appears in the JSON depends on BaseForm.
        params.put("content", content);
        try {
            // The catch guards a charset lookup for UTF-8, which Java always supports, so it is
            // not reached in practice.
            request.setBody(new StringEntity(new BaseForm().toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
