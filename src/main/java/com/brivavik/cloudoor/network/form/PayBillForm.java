/*
 * Holds a bill id and a channel string, serialized as {"goodBillId":...,"payChannel":...}; the
 * setters change what a later toJSONString writes.
 */
package com.brivavik.cloudoor.network.form;

public class PayBillForm extends BaseForm {
	
	private String goodBillId;
	private String payChannel;
	
	public PayBillForm(String goodBillId, String payChannel) {
		super();
		this.goodBillId = goodBillId;
		this.payChannel = payChannel;
	}

	public String getGoodBillId() {
		return goodBillId;
	}

	public void setGoodBillId(String goodBillId) {
		this.goodBillId = goodBillId;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
	
	
	
}
