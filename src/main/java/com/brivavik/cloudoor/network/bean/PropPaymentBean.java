/*
 * Payment result for a prop purchase, pairing the charge payload string with the PropOrder record
 * of the same transaction.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.PropOrder;

/**
 * 支付道具
 */
public class PropPaymentBean {
	/** ping++字段 */
	private String charge;

	/** 道具交易记录 */
	private PropOrder propOrder;

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public PropOrder getPropOrder() {
		return propOrder;
	}

	public void setPropOrder(PropOrder propOrder) {
		this.propOrder = propOrder;
	}

}
