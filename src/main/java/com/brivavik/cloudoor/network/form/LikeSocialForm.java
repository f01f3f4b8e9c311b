/*
 * Same JSON shape as IgnoreRideInfoForm, {"socialId":...,"on":...}, but the fields are public.
 */
package com.brivavik.cloudoor.network.form;

public class LikeSocialForm extends BaseForm {
	
	public String socialId;
	public boolean on;
	
	public LikeSocialForm(String socialId, boolean on) {
		this.socialId = socialId;
		this.on = on;
	}

}
