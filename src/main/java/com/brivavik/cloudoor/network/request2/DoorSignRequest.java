/*
 * Sends a URL-encoded sign request for a door, where type picks how the reply is treated. Type "1"
 * expects a JSON body parsed into a SignBean, and type "2" reports success with no payload.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.SignBean;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class DoorSignRequest extends ApiRequest{
	private String doorId;
	private String type;

	/**
	 * Unlike the other requests here, the caller supplies the request type code.
	 */
	public DoorSignRequest(int requestType, String doorId, String type) {
		super(requestType);
		this.doorId = doorId;
		this.type = type;
	}

	@Override
	protected void handleResponse(Object respObj) {
		// The comparison ignores case; a type other than "1" or "2" reaches neither notifySuccess
		// nor reportError.
		if(type.equalsIgnoreCase("1")){
			if(respObj!=null&&respObj instanceof JsonElement){
				JsonElement jsonElement=(JsonElement) respObj;
				SignBean signBean=new Gson().fromJson(jsonElement, SignBean.class);
				if(signBean!=null)
				{
					notifySuccess(signBean);
				}else {
					reportError();
				}
			}else {
				reportError();
			}
		}else if(type.equalsIgnoreCase("2")){
			notifySuccess(null);
		}

	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/", "sign.do");
		PostRequest request=new PostRequest(url, BodyFormat.VERSION_URL_ENCODED);
		Map<String, String> params=new HashMap<String, String>();
		params.put("doorId", doorId);
		params.put("type", type);
		// encodeParams turns the two fields into a form body, which is carried as raw bytes.
		request.setBody(new ByteArrayEntity(request.encodeParams(params)));
		return request;
	}

}
