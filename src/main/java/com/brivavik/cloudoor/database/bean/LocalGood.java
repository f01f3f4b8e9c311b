/*
 * Holds one cart entry: the good's id, title, merchant, two prices, shipping cost, a validity
 * flag, photo urls and the count in the cart. The constructor sets all ten fields and each has a
 * plain getter and setter without checks, so prices and counts take any int, negative included.
 * The photo list is kept by reference, so later changes to the caller's list show here.
 */
package com.brivavik.cloudoor.database.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A good in the local shopping cart (table good), with the count put in the cart; prices in cents.
 */
public class LocalGood implements Serializable {
    private String goodId;
    private String title;
    private String merchantId;
    private String merchantName;
    private int priceOrg;
    private int priceNow;
    private int shippingCost;
    /**
     * valid is only a stored flag; nothing in this class derives it from the other fields.
     */
    private boolean valid;
    private List<String> photoUrls;
    /**
     * No total is kept; a caller works it out, e.g. priceNow 1500 × count 3 = 4500 cents, and
     * large values can overflow int.
     */
    private int count;

    public LocalGood(String goodId, String title, String merchantId, String merchantName, int priceOrg, int priceNow, int shippingCost, boolean valid, List<String> photoUrls, int count) {
        this.goodId = goodId;
        this.title = title;
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.priceOrg = priceOrg;
        this.priceNow = priceNow;
        this.shippingCost = shippingCost;
        this.valid = valid;
        this.photoUrls = photoUrls;
        this.count = count;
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

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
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

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
