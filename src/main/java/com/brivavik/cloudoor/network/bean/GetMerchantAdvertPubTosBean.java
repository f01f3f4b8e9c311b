/*
 * Serializable result holder for one MerchantAdvertPubTo object (not a list), which stays null
 * until setPubTos runs.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.MerchantAdvertPubTo;

import java.io.Serializable;

/**
 * 获取贴了广告的人
 */
public class GetMerchantAdvertPubTosBean implements Serializable {

	/** 贴了广告的人 */
	private MerchantAdvertPubTo pubTos;

	public MerchantAdvertPubTo getPubTos() {
		return pubTos;
	}

	public void setPubTos(MerchantAdvertPubTo pubTos) {
		this.pubTos = pubTos;
	}

}
