package com.brivavik.cloudoor.qrcode;

/**
 * The part every scanned Cloudoor QR payload shares: its type ("1" a user, "2" a zone).
 */
public class BaseBean {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
