/*
 * Holds one merchant's details as a serializable value; every getter returns its field as stored,
 * and every setter replaces it without copying or validation.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * A merchant.
 */
public class Merchant implements Serializable {
    private String merchantId;
    private String merchantName;
    private String contactNo;
    private String location;
    /**
     * The list is kept by reference: the setter stores the caller's list and the getter hands that
     * same list back, so changes made through either side show in this object.
     */
    private List<String> photoUrls;
    private int totalThumbCnt;
    /**
     * Like photoUrls, held by reference; every element must also be Serializable for a Merchant to
     * serialize.
     */
    private List<IBeacon> ibeacons;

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

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public int getTotalThumbCnt() {
        return totalThumbCnt;
    }

    public void setTotalThumbCnt(int totalThumbCnt) {
        this.totalThumbCnt = totalThumbCnt;
    }

    public List<IBeacon> getIBeacons() {
        return ibeacons;
    }

    public void setIBeacons(List<IBeacon> ibeacons) {
        this.ibeacons = ibeacons;
    }

}
