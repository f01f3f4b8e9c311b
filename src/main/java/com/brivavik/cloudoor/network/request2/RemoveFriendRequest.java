/*
 * Removes a friend on the server, then deletes the local chat conversation with that user through
 * the EMChatManager singleton before reporting success. The same user id serves as the request
 * parameter and as the conversation key.
 */
package com.brivavik.cloudoor.network.request2;

import com.easemob.chat.EMChatManager;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class RemoveFriendRequest extends ApiRequest{
	private String friendUserId;
	public RemoveFriendRequest(String friendUserId) {
		super(290);
		this.friendUserId = friendUserId;
	}

	@Override
	protected void handleResponse(Object data) {
		// This runs only when a reply is handled, so the local conversation stays if the request
		// never reaches this handler. The reply content itself is not checked.
		EMChatManager.getInstance().deleteConversation(friendUserId);
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/im/", "removeFriend.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("friendUserId", friendUserId);
		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

}
