package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * Which adverts are published to the banner and to the list.
 */
public class MerchantAdvertPubTo implements Serializable {
    private List<String> banner;
    private List<String> list;

    public List<String> getBanner() {
        return banner;
    }

    public void setBanner(List<String> banner) {
        this.banner = banner;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
