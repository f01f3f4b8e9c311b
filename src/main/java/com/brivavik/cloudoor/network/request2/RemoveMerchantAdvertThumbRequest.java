/*
 * Sends a remove-thumb call for one merchant advert, identified by advertId in a BaseForm JSON
 * body. It reports success with a null result without reading the reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class RemoveMerchantAdvertThumbRequest extends ApiRequest {
	private String advertId;

	public RemoveMerchantAdvertThumbRequest(String advertId) {
		super(781);
		this.advertId = advertId;
	}

	@Override
	protected void handleResponse(Object data) {
		// Any reply that reaches this handler counts as success, and the payload is ignored.
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/merchant", "/advert/removeThumb.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("advertId", advertId);
		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

}
