/*
 * Stand-in for Umeng social share's UMSocialService (com.umeng.socialize.controller), which can't
 * be had here: there is no WeChat or QQ to post to. A post is reported to its listener on the main
 * thread: 200 when the platform's handler was added and the content set last is for that
 * platform (the post is then written to the log), ERROR_NO_PLATFORM when no handler was added,
 * ERROR_NO_CONTENT when there is no content for the platform. With toasts on, the outcome is also
 * shown as a toast.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
    public static final int SUCCESS = 200;
    public static final int ERROR_NO_PLATFORM = 40001;
    public static final int ERROR_NO_CONTENT = 40002;
    private static final String TAG = "UMSocialService";

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        shareMedia = content;
    }

    public void postShare(final Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        final int code;
        if (!SocializeConfig.hasPlatform(platform)) {
            code = ERROR_NO_PLATFORM;
        } else if (shareMedia == null || shareMedia.getTargetPlatform() != platform) {
            code = ERROR_NO_CONTENT;
        } else {
            code = SUCCESS;
            Log.i(TAG, "shared to " + platform + ": " + shareMedia);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.isShowToast()) {
                    Toast.makeText(context, platform + " " + code, Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onComplete(platform, code, entity);
                }
            }
        });
    }
}
