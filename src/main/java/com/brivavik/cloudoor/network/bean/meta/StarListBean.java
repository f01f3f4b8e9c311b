/*
 * Bundles three separately typed lists: joined activities, used-item trades and merchant adverts.
 * Each list starts null. Each setter stores the caller's list by reference, so later changes
 * through either reference are seen by both.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.util.List;

/**
 * 历史星币列表包装对象
 *
 */
public class StarListBean {

	/** 参加活动列表 */
	private List<Event> activities;
	/** 闲物交易列表 */
	private List<UsedTrade> usedTrades;
	/** 优惠券广告列表 */
	private List<MerchantAdvert> adverts;

	public List<Event> getActivities() {
		return activities;
	}

	public void setActivities(List<Event> activities) {
		this.activities = activities;
	}

	public List<UsedTrade> getUsedTrades() {
		return usedTrades;
	}

	public void setUsedTrades(List<UsedTrade> usedTrades) {
		this.usedTrades = usedTrades;
	}

	public List<MerchantAdvert> getAdverts() {
		return adverts;
	}

	public void setAdverts(List<MerchantAdvert> adverts) {
		this.adverts = adverts;
	}

}
