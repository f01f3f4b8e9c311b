package com.brivavik.cloudoor.qrcode;

/**
 * A user's QR payload (type "1"): the userId QrCodeDialogFragment encodes.
 */
public class UserQrCode extends BaseBean {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
