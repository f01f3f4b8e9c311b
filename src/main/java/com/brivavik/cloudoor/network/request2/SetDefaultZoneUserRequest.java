/*
 * Sends one zoneUserId to the setMyDefaultZoneUser endpoint in a BaseForm JSON body. It reports
 * success with a null result and ignores the reply content.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class SetDefaultZoneUserRequest extends ApiRequest{
	private String zoneUserId;

	public SetDefaultZoneUserRequest(String zoneUserId) {
		super(1288);
		this.zoneUserId = zoneUserId;
	}

	@Override
	protected void handleResponse(Object data) {
		// Success carries null, so a listener that needs the chosen id must keep the one it passed
		// in.
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/", "setMyDefaultZoneUser.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("zoneUserId", zoneUserId);
		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

}
