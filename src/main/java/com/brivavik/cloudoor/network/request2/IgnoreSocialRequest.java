/*
 * Posts a social id and an ignored flag, serialised by IgnoreRideInfoForm, to the ignoreSocial
 * endpoint. The reply body is never read and success is reported with null.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.IgnoreRideInfoForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class IgnoreSocialRequest extends ApiRequest {

	private String socialId;
	private boolean ignored;
	
	public IgnoreSocialRequest(String socialId, boolean ignored){
		super(319);
		this.socialId = socialId;
		this.ignored = ignored;
	}
	
	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/social/", "ignoreSocial.do");
        com.brivavik.cloudoor.network.request.ApiRequest apiRequest = new com.brivavik.cloudoor.network.request.ApiRequest(url);
        // The form takes the id first and the flag second, in the same order as this class's
        // constructor.
        IgnoreRideInfoForm form = new IgnoreRideInfoForm(socialId, ignored);

        try {
			apiRequest.setBody(new StringEntity(form.toJSONString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
        return apiRequest;
	}

	@Override
    protected void handleResponse(Object result) {
        // Any reply that gets this far counts as success, so a rejected ignore is not told apart
        // here.
        notifySuccess(null);
    }
}
