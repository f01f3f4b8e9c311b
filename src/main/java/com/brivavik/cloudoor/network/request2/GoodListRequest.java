/*
 * Fetches one page of goods and delivers them as a List of Good. buildRequest sends offset and
 * limit as decimal strings in a JSON body built by BaseForm. handleResponse reads the "goods"
 * array from the reply object.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class GoodListRequest extends ApiRequest{
	private int limit;
	private int offset;

	/**
	 * The argument order is offset first, then limit, matching BillListRequest; (0, 20) sends
	 * offset "0" and limit "20".
	 */
	public GoodListRequest(int offset,int limit) {
		super(328);
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/merchant", "/good/listGoodWithPaging.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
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

	@Override
	protected void handleResponse(Object data) {
		List<Good> goods = null;
		if (data != null && data instanceof JsonElement) {
			JsonElement jsonElement = (JsonElement) data;
			Gson gson = new Gson(); 
			// The payload must be a JSON object, or getAsJsonObject throws. A missing "goods" key
			// or a JSON null under it gives a null list and so reportError, while an empty array
			// succeeds with an empty list.
			goods = gson.fromJson(jsonElement.getAsJsonObject().get("goods"), new TypeToken<List<Good>>(){}.getType());
		}
		if (goods != null) {
			notifySuccess(goods);
		} else {
			reportError();
		}
	}
}
