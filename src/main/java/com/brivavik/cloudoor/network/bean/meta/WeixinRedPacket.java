/*
 * Adds a voucher code, an amount and a tips text to BaseRedPacket. The amount and tips fields
 * match those of PropertyRedPacket.
 */
package com.brivavik.cloudoor.network.bean.meta;

public class WeixinRedPacket extends BaseRedPacket {
	private String exCode;// 凭证
	/**
	 * The amount is stored as an int count of fen, so 100 means one yuan.
	 */
	private int rpAmount;// 金额(分)
	private String rpTips;

	public String getExCode() {
		return exCode;
	}

	public void setExCode(String exCode) {
		this.exCode = exCode;
	}

	public int getRpAmount() {
		return rpAmount;
	}

	public void setRpAmount(int rpAmount) {
		this.rpAmount = rpAmount;
	}

	public String getRpTips() {
		return rpTips;
	}

	public void setRpTips(String rpTips) {
		this.rpTips = rpTips;
	}
}
