/*
 * Fetches one page of topics for a city. It does not override handleResponse, so reply handling
 * comes from TopicListRequest2. It sets the inherited offset and limit itself and adds cityId
 * beside them in the JSON body.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TopicByCityRequest extends TopicListRequest2 {
	private int cityId;
	public TopicByCityRequest(int cityId, int offset, int limit) {
		super(325);
		this.cityId = cityId;
		// These inherited fields must be set here because buildRequest reads them, and the super
		// call receives only the number passed to it.
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "listTopicByCityIdWithPaging.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("cityId", String.valueOf(cityId));
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}
}
