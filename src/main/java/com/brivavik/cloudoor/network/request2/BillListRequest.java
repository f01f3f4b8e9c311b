/*
 * Fetches one page of bills and delivers them as a List of Bill. The constructor stores offset and
 * limit. buildRequest writes them as strings into a map, which BaseForm turns into the JSON body.
 * handleResponse reads the "bills" array out of the reply object.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BillListRequest extends ApiRequest {

	private int limit;
	private int offset;

	/**
	 * Offset comes first and limit second, so new BillListRequest(20, 10) is sent with offset "20"
	 * and limit "10".
	 */
	public BillListRequest(int offset,int limit) {
		super(1036);
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	protected void handleResponse(Object data) {
		List<Bill> bills = null;
		if (data != null && data instanceof JsonElement) {
			JsonElement jsonElement = (JsonElement) data;
			Gson gson = new Gson(); 
			// If the reply has no "bills" key, get returns null, Gson maps that to null, and the
			// request ends in reportError. An empty array still succeeds, with an empty list.
			bills = gson.fromJson(jsonElement.getAsJsonObject().get("bills"), new TypeToken<List<Bill>>(){}.getType());
		}
		if (bills != null) {
			notifySuccess(bills);
		} else {
			reportError();
		}
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/merchant", "/good/listMyBillWithPaging.do");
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
}
