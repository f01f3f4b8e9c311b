/*
 * A page of adverts and their publishing merchants, held as two separate lists behind plain
 * accessors.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of advert/gets.do: a page of adverts and the merchants that publish them.
 */
public class GetMerchantAdvertByPageBean implements Serializable {
    /**
     * The two lists are not linked here; matching an advert to its merchant is up to the caller,
     * and either list may be null.
     */
    private List<MerchantAdvert> adverts;
    private List<Merchant> merchants;

    public List<MerchantAdvert> getAdverts() {
        return adverts;
    }

    public void setAdverts(List<MerchantAdvert> adverts) {
        this.adverts = adverts;
    }

    public List<Merchant> getMerchants() {
        return merchants;
    }

    public void setMerchants(List<Merchant> merchants) {
        this.merchants = merchants;
    }

}
