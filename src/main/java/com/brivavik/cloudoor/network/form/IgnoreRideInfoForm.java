/*
 * Serializes a social id and an on/off boolean as {"socialId":...,"on":...}.
 */
package com.brivavik.cloudoor.network.form;

public class IgnoreRideInfoForm extends BaseForm {

	private String socialId;
	private boolean on;
	
	public IgnoreRideInfoForm(String socialId, boolean on) {
		super();
		this.socialId = socialId;
		this.on = on;
	}
	
}
