/*
 * One bill line: a good's id and how many, plus the full good when the answer embeds it.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * One line of a bill: a good and how many.
 */
public class BillItem implements Serializable {
    private String goodId;
    private int count;
    private Good good;

    public BillItem() {
    }

    /**
     * Sets only the id and count and leaves good null, so code reading such a line must not expect
     * getGood to return one.
     */
    public BillItem(String goodId, int count) {
        this.goodId = goodId;
        this.count = count;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Good getGood() {
        return good;
    }

    public void setGood(Good good) {
        this.good = good;
    }

}
