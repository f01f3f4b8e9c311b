/*
 * Bundles the merchant list, banner adverts and list adverts into one Serializable value so they
 * can be passed or stored together.
 */
package com.brivavik.cloudoor.util;

import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;

import java.io.Serializable;
import java.util.List;

public class HomeData implements Serializable {

    private List<Merchant> merchants;

    /**
     * Banner and list adverts share the MerchantAdvert type and differ only in which field holds
     * them.
     */
    private List<MerchantAdvert> bannerData;

    private List<MerchantAdvert> listData;

    /**
     * Keeps the given list references as they are, so later changes to those lists show through
     * this object.
     */
    public HomeData(List<Merchant> merchants, List<MerchantAdvert> bannerData, List<MerchantAdvert> listData) {
        this.merchants = merchants;
        this.bannerData = bannerData;
        this.listData = listData;
    }

    public List<Merchant> getMerchants() {
        return merchants;
    }

    public void setMerchants(List<Merchant> merchants) {
        this.merchants = merchants;
    }

    public List<MerchantAdvert> getBannerData() {
        return bannerData;
    }

    public void setBannerData(List<MerchantAdvert> bannerData) {
        this.bannerData = bannerData;
    }

    public List<MerchantAdvert> getListData() {
        return listData;
    }

    public void setListData(List<MerchantAdvert> listData) {
        this.listData = listData;
    }
}
