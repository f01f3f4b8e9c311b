/*
 * Posts a social post id and a content string as JSON to the tipoffSocial endpoint and reports
 * success with no payload once a reply arrives. It matches TipoffCommentRequest except for the id
 * key and the endpoint.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TipoffSocialRequest extends ApiRequest{
	private String socialId;
	private String content;
	
	public TipoffSocialRequest(String socialId, String content){
		super(1286);
		this.socialId = socialId;
		this.content = content;
	}

	@Override
	protected void handleResponse(Object respObj) {
		// The reply body is ignored; listeners always receive null here.
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "tipoffSocial.do");
		PostRequest request = new PostRequest(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("socialId", socialId);
		params.put("content", content);
		try {
			request.setBody(new StringEntity(new BaseForm().toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

}
