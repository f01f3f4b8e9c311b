/*
 * Serializable wrapper for the GoodToOrderBean items of one purchase. After the constructor runs,
 * the field holds the list that was passed in, kept by reference rather than copied.
 */
package com.brivavik.cloudoor.network.bean;

import java.io.Serializable;
import java.util.List;

public class PurchaseOrderListBean implements Serializable {

	private List<GoodToOrderBean> goodToOrders;

	public PurchaseOrderListBean(List<GoodToOrderBean> goodToOrders) {
		if (this.goodToOrders != null) {
			this.goodToOrders.clear();
			this.goodToOrders = goodToOrders;
		} else {
			this.goodToOrders = goodToOrders;
		}
	}

	public List<GoodToOrderBean> getGoodToOrders() {
		return goodToOrders;
	}

	public void setGoodToOrders(List<GoodToOrderBean> goodToOrders) {
		this.goodToOrders = goodToOrders;
	}

}
