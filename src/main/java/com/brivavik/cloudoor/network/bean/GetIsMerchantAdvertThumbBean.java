package com.brivavik.cloudoor.network.bean;

import java.io.Serializable;

/**
 * Answer of advert/isThumb.do: whether the user has thumbed the advert up.
 */
public class GetIsMerchantAdvertThumbBean implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
