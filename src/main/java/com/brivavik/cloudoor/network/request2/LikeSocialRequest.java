/*
 * Posts a like or unlike for one social id through a LikeSocialForm JSON body. The reply is not
 * read, and success is reported with null.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.LikeSocialForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class LikeSocialRequest extends ApiRequest {

	private boolean liked;
	private String socialId;

	/**
	 * The flag comes first here but second in LikeSocialForm; since one is boolean and the other
	 * String, swapping them would not compile.
	 */
	public LikeSocialRequest(boolean liked, String socialId) {
		super(326);
		this.liked = liked;
		this.socialId = socialId;
	}

	@Override
    public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/",
                "likeSocial.do");
        com.brivavik.cloudoor.network.request.ApiRequest apiRequest = new com.brivavik.cloudoor.network.request.ApiRequest(
                url);
        LikeSocialForm form = new LikeSocialForm(socialId, liked);

        try {
			apiRequest.setBody(new StringEntity(form.toJSONString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
        return apiRequest;
	}

	@Override
	protected void handleResponse(Object result) {
		// Whatever the server returns, listeners only get a null success, so the new like state
		// must be tracked by the caller.
		notifySuccess(null);
	}
}
