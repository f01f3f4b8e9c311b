/*
 * Wraps the one merchant of a merchant lookup; it stays null when the answer carries none.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Merchant;
import java.io.Serializable;

/**
 * Answer of merchant/get.do.
 */
public class GetMerchantBean implements Serializable {
    private Merchant merchant;

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

}
