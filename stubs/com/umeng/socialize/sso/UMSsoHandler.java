/*
 * Stand-in for Umeng social share's UMSsoHandler (com.umeng.socialize.sso): a platform handler;
 * adding it to the SDK makes its platform available to postShare.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    protected final String appId;
    protected final String appKey;

    protected UMSsoHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    protected abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        SocializeConfig.addPlatform(getPlatform());
    }
}
