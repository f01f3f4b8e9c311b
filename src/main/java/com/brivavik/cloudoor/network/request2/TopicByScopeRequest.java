/*
 * Fetches one page of topics for a scope value. It reuses the reply handling and the offset and
 * limit fields of TopicListRequest2. It sends scope, offset and limit as decimal strings in a
 * BaseForm JSON body.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TopicByScopeRequest extends TopicListRequest2 {
	private int scope;
	public TopicByScopeRequest(int scope, int offset, int limit) {
		super(324);
		this.scope = scope;
		// The constructor must fill offset and limit after the super call, because super is given
		// only the number and buildRequest reads both fields.
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "listTopicByScopeWithPaging.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("scope", String.valueOf(scope));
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
