/*
 * Serializable line item describing one product to be ordered: its photos, ID, title, original
 * price, current price, shipping cost and quantity. Prices and shipping are plain ints, with no
 * unit conversion or rounding done here.
 */
package com.brivavik.cloudoor.network.bean;

import java.io.Serializable;
import java.util.List;

public class GoodToOrderBean implements Serializable {

	// 商品图片
	private List<String> photoUrls;
	// 商品ID
	private String goodId;
	// 商品名称
	private String title;
	// 原价
	private int priceOrg;
	// 现价
	private int priceNow;
	// 邮费
	private int shippingCost;
	/**
	 * Quantity of this product in the order, stored as given with no range check.
	 */
	private int count;

	/**
	 * Sets every field in one call and keeps the photo list by reference, so later changes to the
	 * caller's list show up through getPhotoUrls.
	 */
	public GoodToOrderBean(List<String> photoUrls, String goodId, String title,
			int priceOrg, int priceNow, int shippingCost, int count) {
		this.photoUrls = photoUrls;
		this.goodId = goodId;
		this.title = title;
		this.priceOrg = priceOrg;
		this.priceNow = priceNow;
		this.shippingCost = shippingCost;
		this.count = count;
	}

	public List<String> getPhotoUrls() {
		return photoUrls;
	}

	public void setPhotoUrls(List<String> photoUrls) {
		this.photoUrls = photoUrls;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPriceOrg() {
		return priceOrg;
	}

	public void setPriceOrg(int priceOrg) {
		this.priceOrg = priceOrg;
	}

	public int getPriceNow() {
		return priceNow;
	}

	public void setPriceNow(int priceNow) {
		this.priceNow = priceNow;
	}

	public int getShippingCost() {
		return shippingCost;
	}

	public void setShippingCost(int shippingCost) {
		this.shippingCost = shippingCost;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
