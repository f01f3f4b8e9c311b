/*
 * Fetches the tag list with a URL-encoded, bodiless request and turns the JSON array reply into a
 * list of non-empty strings.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.ArrayList;
import java.util.List;

public class TagsRequest extends ApiRequest{

    public TagsRequest(){
        super(275);
    }

    @Override
    protected void handleResponse(Object result) {
        List<String> tags = new ArrayList<>();
        if (result != null && result instanceof JsonElement) {
            JsonElement arrayNode = (JsonElement) result;
            for (JsonElement item : arrayNode.getAsJsonArray()) {
                // JsonNull's getAsString throws, so null items become null first;
                // TextUtils.isEmpty then drops both null and "". Example: ["a", null, "", "b"]
                // gives ["a", "b"], and an empty array still reports success with an empty list.
                String tag = item.isJsonNull() ? null : item.getAsString();
                if (!TextUtils.isEmpty(tag)){
                    tags.add(tag);
                }
            }
            notifySuccess(tags);
        } else {
            reportError();
        }
    }

    @Override
    public com.brivavik.cloudoor.network.http.HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "getTags.do");
        return new com.brivavik.cloudoor.network.request.ApiRequest(url, BodyFormat.VERSION_URL_ENCODED);
    }
}
