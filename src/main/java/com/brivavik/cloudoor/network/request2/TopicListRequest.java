/*
 * Fetches one page of topics with no filter, sending only offset and limit. It keeps the reply
 * handling of TopicListRequest2 and fills that class's offset and limit fields in its constructor,
 * because buildRequest reads them from there.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TopicListRequest extends TopicListRequest2{

	public TopicListRequest(int offset, int limit) {
		super(323);
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "listTopicWithPaging.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		// Numbers are sent as decimal strings: offset 0 and limit 20 become "0" and "20".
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
