/*
 * Requests a verification code for a mobile number. Like the password login, it sends its single
 * field URL-encoded rather than as JSON. It reports success with a null result without reading the
 * reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class SendVerifyCodeRequest extends ApiRequest {
	private String mobile;

	public SendVerifyCodeRequest(String mobile) {
		super(257);
		this.mobile = mobile;
	}

	@Override
	protected void handleResponse(Object data) {
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/manage/", "sendVerifyCode.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		request.setBody(new ByteArrayEntity(request.encodeParams(params)));
		return request;
	}
}
