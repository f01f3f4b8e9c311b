/*
 * Stand-in for Umeng social share's SocializeConfig (com.umeng.socialize.bean): whether the SDK
 * shows its own toasts, and which platforms have a handler added (see UMSsoHandler).
 */
package com.umeng.socialize.bean;

import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {
    private static final Set<SHARE_MEDIA> platforms = EnumSet.noneOf(SHARE_MEDIA.class);

    private boolean showToast = true;

    public void closeToast() {
        showToast = false;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public static synchronized void addPlatform(SHARE_MEDIA platform) {
        platforms.add(platform);
    }

    public static synchronized boolean hasPlatform(SHARE_MEDIA platform) {
        return platforms.contains(platform);
    }
}
