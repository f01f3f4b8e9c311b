/*
 * Searches users by one free-text value and delivers the matches as a List of SearchFriend. The
 * value goes under "searchValue" in a BaseForm JSON body. The reply is read as a JSON array, and
 * Gson maps each element one by one.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.SearchFriend;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class SearchUserRequest extends ApiRequest{
	private String searchValue;
	public SearchUserRequest(String searchValue) {
		super(287);
		this.searchValue = searchValue;
	}

	@Override
	protected void handleResponse(Object data) {
		// The list starts empty rather than null, so an empty array in the reply still reaches
		// notifySuccess, with an empty list.
		List<SearchFriend> searchFriends = new ArrayList<SearchFriend>();
		if (data != null && data instanceof JsonElement) {
			JsonElement jObject = (JsonElement) data;
			Gson gson = new Gson();
			// The payload itself must be a JSON array: getAsJsonArray throws on an object instead
			// of leading to reportError.
			for (JsonElement jsonElement : jObject.getAsJsonArray()) {
				SearchFriend item = gson.fromJson(jsonElement, SearchFriend.class);
				// Elements that Gson maps to null, such as JSON nulls, are skipped, so the list
				// can be shorter than the array.
				if (item != null) {
					searchFriends.add(item);
				}
			}
			notifySuccess(searchFriends);
		} else {
			reportError();
		}
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/im/", "searchUser.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("searchValue", searchValue);
		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

}
