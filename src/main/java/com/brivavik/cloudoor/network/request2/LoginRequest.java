/*
 * Logs in with a mobile number and password and records the session locally. buildRequest sends
 * both values URL-encoded. handleResponse maps the reply onto a LoginBean, stores its mobile in
 * AppPreferences and saves it through AccountDao, and only then calls notifySuccess, so listeners
 * see the login already saved.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.prefs.AppPreferences;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class LoginRequest extends ApiRequest{
	private String mobile;
	private String password;
	public LoginRequest(String mobile, String password) {
		super(261);
		this.mobile = mobile;
		this.password = password;
	}

	// For subclasses that log in with other credentials; they build their own request.
	protected LoginRequest(){
		super(299);
	}

	@Override
	protected void handleResponse(Object data) {
		LoginBean loginBean = null;
		if (data != null) {
			// Any non-null payload must be a JsonElement here, since no type check comes before
			// the cast.
			JsonElement jsonElement = (JsonElement) data;
			Gson gson = new Gson();
			loginBean = gson.fromJson(jsonElement, LoginBean.class);
		}
		if (loginBean != null) {
			// The stored mobile comes from the reply's info, not from the mobile field, so this
			// also works for subclasses that never set that field.
			AppPreferences.setLastMobile(loginBean.getInfo().getMobile());
			AccountDao.getInstance().saveLogin(loginBean);
			notifySuccess(loginBean);
		} else {
			reportError();
		}

	}


	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/manage/", "login.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url, BodyFormat.VERSION_URL_ENCODED);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		request.setBody(new ByteArrayEntity(request.encodeParams(params)));
		return request;
	}
}
