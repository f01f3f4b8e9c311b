/*
 * Sends a new social activity to the server and turns the reply into an Event. The constructor
 * only stores the five values. buildRequest packs them into an ActivityForm whose JSON text
 * becomes a UTF-8 body. handleResponse maps the returned JSON onto Event and passes it to
 * notifySuccess, or calls reportError when nothing could be mapped.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.form.ActivityForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class AddActivityRequest extends ApiRequest {
	private int activityType;
	private String content;
	private String title;
	private String location;
	private String imageUrl;

	public AddActivityRequest(int activityType, String title, String content, String location, String imageUrl) {
		super(515);
		this.activityType = activityType;
		this.title = title;
		this.content = content;
		this.location = location;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void handleResponse(Object data) {
		Event event = null;
		// A payload that is null or not a JsonElement leaves event null and so ends in
		// reportError. Gson also yields null for a JSON null element, which takes the same path.
		if (data != null && data instanceof JsonElement) {
			JsonElement jsonElement = (JsonElement) data;
			Gson gson = new Gson();
			event = gson.fromJson(jsonElement, Event.class);
		}
		if (event != null) {
			notifySuccess(event);
		} else {
			reportError();
		}
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "addActivity.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		ActivityForm form = new ActivityForm(activityType, title, content, location, imageUrl);
		try {
			request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}
}
