/*
 * Serializes a target user id and an integer type as flat JSON: {"trgUserId":...,"type":...}.
 */
package com.brivavik.cloudoor.network.form;

public class ComplainForm extends BaseForm {
	private String trgUserId;
	private int type;

	public ComplainForm(String trgUserId, int type) {
		super();
		this.trgUserId = trgUserId;
		this.type = type;
	}
  
}
