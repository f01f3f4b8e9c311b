/*
 * Creates a social topic from a title and a list of image URLs, posted as JSON, and hands back the
 * Topic the server returns. On success listeners receive the Topic parsed from the "topic" member
 * of the reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.network.form.AddTopicForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class AddTopicRequest extends ApiRequest {
    private String title;
    private List<String> imageUrls;

    public AddTopicRequest(String title, List<String> imageUrls) {
        super(320);
        this.title = title;
        this.imageUrls = imageUrls;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "addTopic.do");
        PostRequest request = new PostRequest(url);
        // The list is passed to the form as given; this class does not check it for null or
        // emptiness.
        AddTopicForm form = new AddTopicForm(title, imageUrls);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected void handleResponse(Object respObj) {
        Topic topic = null;
        // Only an JsonElement response is parsed. Anything else, or a null parse result, reports an error,
        // so success never carries null.
        if (respObj != null && respObj instanceof JsonElement) {
            // When the reply has no "topic" member, get yields null and Gson's fromJson maps a
            // null element to null, which then leads to reportError below.
            topic = new Gson().fromJson(((JsonElement) respObj).getAsJsonObject().get("topic"), Topic.class);
        }
        if (topic != null) {
            notifySuccess(topic);
        } else {
            reportError();
        }
    }
}
