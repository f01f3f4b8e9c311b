/*
 * Posts {"socialId":...} to deleteTopic.do and reports success without reading the response. The
 * body comes from BaseForm's map overload, so a single field needs no form subclass.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.client.PostRequest;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 删除一条说客
 */

public class DeleteTopicRequest extends ApiRequest {

    private String socialId;


    public DeleteTopicRequest(String socialId){
        super(322);
        this.socialId=socialId;
    }
    /**
     * The response object is ignored, and success is signalled with null, so listeners receive no
     * data.
     */
    @Override
    protected void handleResponse(Object obj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/","deleteTopic.do");
        PostRequest request = new PostRequest(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("socialId",socialId);
        try {
            request.setBody(new StringEntity(new BaseForm().toJSONString(params), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // If the charset is rejected, the trace is printed and the request is returned with no
            // body set.
            e.printStackTrace();
        }
        return request;
    }
}
