/*
 * Adds an amount and a tips text to BaseRedPacket.
 */
package com.brivavik.cloudoor.network.bean.meta;

public class PropertyRedPacket extends BaseRedPacket {
	/**
	 * The amount is a whole number of fen, so 150 stands for 1.50 yuan.
	 */
	private int rpAmount;// 金额(分)
	private String rpTips;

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
