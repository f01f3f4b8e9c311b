/*
 * A good a merchant sells: its ids and merchant name, a title and three body texts, a contact
 * number and photo urls, its original price, current price and shipping cost, and a validity flag.
 * The photo urls can also be turned into the JSON text the cart keeps.
 */
package com.brivavik.cloudoor.network.bean.meta;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * A good a merchant sells; prices in cents.
 */
public class Good implements Serializable {
    private String goodId;
    private String merchantId;
    private String merchantName;
    private String title;
    private String body;
    private String bodyNotice;
    private String bodyStandard;
    private String contactNo;
    /**
     * May be null, in which case getPhotoUrlsJson returns the text "null".
     */
    private List<String> photoUrls;
    /**
     * Whole cents: priceOrg 2500 and priceNow 1990 show as 25.00 and 19.90, a saving of 510 cents.
     * Nothing here checks that priceNow is no higher than priceOrg.
     */
    private int priceOrg;
    private int priceNow;
    /**
     * Also in cents; a member missing from the answer reads 0.
     */
    private int shippingCost;
    /**
     * Stored as given. Nothing in this class stops a good whose valid flag is false from being put
     * into a bill line.
     */
    private boolean valid;

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBodyNotice() {
        return bodyNotice;
    }

    public void setBodyNotice(String bodyNotice) {
        this.bodyNotice = bodyNotice;
    }

    public String getBodyStandard() {
        return bodyStandard;
    }

    public void setBodyStandard(String bodyStandard) {
        this.bodyStandard = bodyStandard;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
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

    /**
     * The photo urls as JSON text, the form the shopping cart stores.
     */
    public String getPhotoUrlsJson() {
        // Writes the list as it is at this moment, for example ["a.jpg","b.jpg"]. Later changes to
        // the list do not reach text already returned, and each call builds a new Gson.
        return new Gson().toJson(photoUrls);
    }

}
