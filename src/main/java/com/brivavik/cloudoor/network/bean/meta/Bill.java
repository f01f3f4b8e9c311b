/*
 * A goods bill as the server returns it: an integer amount and pay status, creation and payment
 * times as raw text, the receiver's postal details, and the bill's lines. Each line may carry its
 * good.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * A bill for goods; amount in cents, pay status 1 pending, 2 paid.
 */
public class Bill implements Serializable {
    private String goodBillId;
    /**
     * Whole cents, so 1990 is 19.90. Divide by 100 only for display, to keep the sums exact.
     */
    private int amount;
    /**
     * Both times are raw strings that are never parsed here.
     */
    private String createTime;
    private String paidTime;
    private String payChannel;
    /**
     * Any value is stored as given. An int member missing from the answer reads 0, which matches
     * neither 1 nor 2.
     */
    private int payStatus;
    private String postName;
    private String postMobile;
    private String postAddress;
    /**
     * May be null. Nothing here checks that the lines add up to amount.
     */
    private List<BillItem> items;

    public String getGoodBillId() {
        return goodBillId;
    }

    public void setGoodBillId(String goodBillId) {
        this.goodBillId = goodBillId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostMobile() {
        return postMobile;
    }

    public void setPostMobile(String postMobile) {
        this.postMobile = postMobile;
    }

    public String getPostAddress() {
        return postAddress;
    }

    public void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    public List<BillItem> getItems() {
        return items;
    }

    public void setItems(List<BillItem> items) {
        this.items = items;
    }

}
