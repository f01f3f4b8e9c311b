/*
 * Logs in with a verification code instead of a mobile number and password. It uses the protected
 * no-argument LoginRequest constructor and keeps that class's handleResponse, so a successful
 * reply is saved and announced as for a password login. Only the request differs: a JSON body from
 * BaseForm rather than URL-encoded fields.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class LoginByVerifyCodeRequest extends LoginRequest {
	private String verifyCode;

	public LoginByVerifyCodeRequest(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/manage/", "loginByVerifyCode.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("verifyCode", verifyCode);
		BaseForm form = new BaseForm();
		try {
			request.setBody(new StringEntity(form.toJSONString(params), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}
}
