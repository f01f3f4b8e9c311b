/*
 * Switches a social item on or off on the server and reports success with no result. The boolean
 * goes under the key "on" as the string "true" or "false", next to socialId, in a JSON body built
 * by BaseForm.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class PresentSocialRequest extends ApiRequest {
	private String socialId;
	private boolean enabled;
	public PresentSocialRequest(String socialId, boolean enabled) {
		super(1028);
		this.socialId = socialId;
		this.enabled = enabled;
	}
	@Override
	protected void handleResponse(Object data) {
		// The reply is not inspected, so the caller learns nothing about the new state from it.
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "presentSocial.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("socialId", socialId);
		params.put("on", String.valueOf(enabled));

		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}


}
