/*
 * Adds record details to BaseRedPacket. The creation time and effective date are kept as unparsed
 * strings, beside a voucher code, an expiry flag, a zone name and a merchant name.
 */
package com.brivavik.cloudoor.network.bean.meta;

public class RealRedPacket extends BaseRedPacket {
	private String createTime;
	private String effectiveDate;
	private String exCode;// 凭证
	private boolean isExpired;//过期标识
	private String l1ZoneName;
	private String merchantName;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getExCode() {
		return exCode;
	}

	public void setExCode(String exCode) {
		this.exCode = exCode;
	}

	public boolean isExpired() {
		return isExpired;
	}

	/**
	 * The getter isExpired and this setter setIsExpired name different bean properties, "expired"
	 * and "isExpired", which reflection-based mappers read separately.
	 */
	public void setIsExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public String getL1ZoneName() {
		return l1ZoneName;
	}

	public void setL1ZoneName(String l1ZoneName) {
		this.l1ZoneName = l1ZoneName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

}
