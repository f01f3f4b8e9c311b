/*
 * Base for topic list requests: it decodes the reply's topics array into a list of Topic and
 * reports it, leaving buildRequest to subclasses.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.network.bean.meta.Topic;

import java.util.List;

/**
 * <b>功能描述：</b>话题列表请求<br>
 */
public abstract class TopicListRequest2 extends ApiRequest {
    /**
     * Paging values for subclasses to send; nothing here reads them.
     */
    protected int offset;
    protected int limit;

    protected TopicListRequest2(int type) {
        super(type);
    }

    /**
     * A reply without a topics key gives a null list and reportError, while an empty array gives
     * an empty list and success.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Object resp) {
        List<Topic> topics = null;
        if (resp != null && resp instanceof JsonElement) {
            Gson gson = new Gson();
            topics = gson.fromJson(((JsonElement) resp).getAsJsonObject().get("topics"),
                    new TypeToken<List<Topic>>() {
                    }.getType());
        }
        if (topics != null) {
            notifySuccess(topics);
        } else {
            reportError();
        }
    }

}
