/*
 * Carries one merchant advert as a serializable value: identity, text, photos, a price rule with
 * two string parameters, a time window, lifecycle times and counters. Accessors store and return
 * fields unchanged. No method checks ranges, orders the times or links fields together, so any
 * rule between them is left to the code that fills and reads the object.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * A merchant's advert (coupon); myUserId is the local owner of a stored copy.
 */
public class MerchantAdvert implements Serializable {
    private String advertId;
    /**
     * Ties the advert to a Merchant's merchantId, though nothing here enforces that link.
     */
    private String merchantId;
    private String title;
    private String body;
    /**
     * Held by reference, so the list given to the setter is the one the getter returns.
     */
    private List<String> photoUrls;
    /**
     * priceRule is a bare int and the two price parameters are bare strings; this class does not
     * define what they mean for each rule value.
     */
    private int priceRule;
    private String priceParam1;
    private String priceParam2;
    /**
     * All times are strings as received and nothing here parses them, so comparing startTime with
     * endTime needs the caller to parse them first.
     */
    private String startTime;
    private String endTime;
    private String createTime;
    private String updateTime;
    /**
     * deleteTime is simply another field; setting it changes no other state.
     */
    private String deleteTime;
    /**
     * Counters are ints starting at zero; the setters accept any value, negative ones included.
     */
    private int favoriteCnt;
    private int thumbCnt;
    private int pv;
    private int uv;
    private String myUserId;

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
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

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public int getPriceRule() {
        return priceRule;
    }

    public void setPriceRule(int priceRule) {
        this.priceRule = priceRule;
    }

    public String getPriceParam1() {
        return priceParam1;
    }

    public void setPriceParam1(String priceParam1) {
        this.priceParam1 = priceParam1;
    }

    public String getPriceParam2() {
        return priceParam2;
    }

    public void setPriceParam2(String priceParam2) {
        this.priceParam2 = priceParam2;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getFavoriteCnt() {
        return favoriteCnt;
    }

    public void setFavoriteCnt(int favoriteCnt) {
        this.favoriteCnt = favoriteCnt;
    }

    public int getThumbCnt() {
        return thumbCnt;
    }

    public void setThumbCnt(int thumbCnt) {
        this.thumbCnt = thumbCnt;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public String getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

}
