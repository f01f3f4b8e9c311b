/*
 * Holds one order record as a serializable value whose accessors store and return fields
 * unchanged.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A property fee order; amount in cents, pay status 1 pending, 2 paid.
 */
public class PropOrder implements Serializable {
    private String orderNo;
    private String subject;
    private String channel;
    private String merchantName;
    /**
     * An int of cents overflows beyond 2147483647, about 21.47 million whole units. Showing the
     * amount means dividing by 100, so a value of 1999 reads as 19.99.
     */
    private int payAmount;
    /**
     * Stored as any int; the setter does not reject values other than the two listed above.
     */
    private int payStatus;
    /**
     * A string kept as given, with no check against payStatus.
     */
    private String paidTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

}
