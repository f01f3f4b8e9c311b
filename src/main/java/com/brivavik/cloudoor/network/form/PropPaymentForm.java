/*
 * Serializes a channel, a user id, an integer amount and an id list as flat JSON, keyed by the
 * field names as written, including "prpIds".
 */
package com.brivavik.cloudoor.network.form;

import java.util.List;

public class PropPaymentForm extends BaseForm {
	
	private String channel;
	private String payZoneUserId;
	private int propAmount;
	private List<String> prpIds;
	
	public PropPaymentForm(String channel, String payZoneUserId,
			int propAmount, List<String> prpIds) {
		super();
		this.channel = channel;
		this.payZoneUserId = payZoneUserId;
		this.propAmount = propAmount;
		this.prpIds = prpIds;
	}

}
