/*
 * Tells the server to log out and sends no body of its own. It reports success with a null result
 * whatever the reply contains.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

public class LogoutRequest extends ApiRequest{

	public LogoutRequest() {
		super(264);
	}

	@Override
	protected void handleResponse(Object data) {
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/manage/","logout.do");
		return new com.brivavik.cloudoor.network.request.ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
	}


}
