/*
 * Extends BaseBean with one string zone identifier, read and written through a plain getter and
 * setter.
 */
package com.brivavik.cloudoor.qrcode;

public class ZoneBean extends BaseBean{

	private String l1ZoneId;

	public String getL1ZoneId() {
		return l1ZoneId;
	}

	public void setL1ZoneId(String l1ZoneId) {
		this.l1ZoneId = l1ZoneId;
	}

}
