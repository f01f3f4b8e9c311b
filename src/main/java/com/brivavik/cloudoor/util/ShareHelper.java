/*
 * Sends text, a title, an image and a target link to WeChat, WeChat Moments, QQ or QZone through
 * the Umeng social SDK. getInstance keeps one helper per activity, and its constructor registers
 * each platform handler with a shared UMSocialService. Each share method builds the content class
 * for the chosen platform, sets it on that service and then calls postShare. postShare posts the
 * content and maps the result code to a toast and an optional ShareCallback. The methods differ
 * only in the image source (resource id, URL or Bitmap) and in whether QZONE is handled.
 */
package com.brivavik.cloudoor.util;

import android.graphics.Bitmap;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {
    /**
     * Used to build handlers and images, to show result toasts, and by getInstance as the identity
     * that decides whether the helper is rebuilt.
     */
    private BaseActivity activity;
    /**
     * Holds the content most recently set by a share method; postShare sends whatever is set here,
     * so setShareMedia must run before postShare.
     */
    private UMSocialService shareService;

    /**
     * Process-wide singleton bound to the activity that most recently asked for it.
     */
    private static ShareHelper instance = null;

    private ShareHelper(BaseActivity activity) {
        this.activity = activity;

        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The SDK's own toasts are turned off because postShare shows its own success, cancel and
        // error toasts.
        shareService.getConfig().closeToast();
        // 支持微信
        UMWXHandler umWXHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        umWXHandler.showCompressToast(false);
        umWXHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // With setToCircle the second WeChat handler serves WEIXIN_CIRCLE, so both WeChat targets
        // are registered with the same credentials.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.showCompressToast(false);
        wxCircleHandler.addToSocialSDK();
        // 设置QQ平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        umWXHandler.showCompressToast(false);
        qqSsoHandler.addToSocialSDK();
        // 设置QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QZone is registered here, but only the two callback-taking methods, and shareUrlImage
        // through them, build QZone content.
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * This is not synchronized. The instance is rebuilt whenever a different activity asks for it,
     * so it is bound to the most recent caller's activity.
     */
    public static ShareHelper getInstance(BaseActivity activity) {
        // Activities are compared by reference, so another activity gets a new helper and a fresh
        // round of handler registration, while the same activity reuses the existing one.
        if (instance == null || instance.activity != activity) {
            instance = new ShareHelper(activity);
        }
        return instance;
    }

    /**
     * Loads the image from a drawable resource id and handles only WEIXIN, WEIXIN_CIRCLE and QQ.
     * For QZONE or any other platform no content is set here, yet postShare still runs.
     */
    public void shareResourceImage(SHARE_MEDIA shareMedia, String shareText, String shareTitle, int resourceId,
            String targetURL) {
        switch (shareMedia) {
            case WEIXIN:
                // 微信
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setShareContent(shareText);
                weiXinShareContent.setTitle(shareTitle);
                weiXinShareContent.setShareImage(new UMImage(activity, resourceId));
                weiXinShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(weiXinShareContent);
                break;
            case WEIXIN_CIRCLE:
                // 朋友圈
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setShareContent(shareText);
                circleShareContent.setTitle(shareTitle);
                circleShareContent.setShareImage(new UMImage(activity, resourceId));
                circleShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(circleShareContent);
                break;
            case QQ:
                // QQ
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(shareText);
                qqShareContent.setTitle(shareTitle);
                qqShareContent.setShareImage(new UMImage(activity, resourceId));
                qqShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(qqShareContent);
                break;
            default:
                break;
        }
        // A null callback means the caller learns the outcome only through the toast.
        postShare(shareMedia, null);
    }

    /**
     * The image comes from a URL and all four platforms are handled; callback may be null, as
     * shareUrlImage passes.
     */
    public void shareUrlImageWithCallback(SHARE_MEDIA shareMedia, String shareText, String shareTitle, String imageURL,
            String targetURL, ShareCallback callback) {
        switch (shareMedia) {
            case WEIXIN:
                // 微信
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setShareContent(shareText);
                weiXinShareContent.setTitle(shareTitle);
                weiXinShareContent.setShareImage(new UMImage(activity, imageURL));
                weiXinShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(weiXinShareContent);
                break;
            case WEIXIN_CIRCLE:
                // 朋友圈
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setShareContent(shareText);
                circleShareContent.setTitle(shareTitle);
                circleShareContent.setShareImage(new UMImage(activity, imageURL));
                circleShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(circleShareContent);
                break;
            case QQ:
                // QQ
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(shareText);
                qqShareContent.setTitle(shareTitle);
                qqShareContent.setShareImage(new UMImage(activity, imageURL));
                qqShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(qqShareContent);
                break;
            case QZONE:
                // QZone
                QZoneShareContent qZoneShareContent = new QZoneShareContent();
                qZoneShareContent.setShareContent(shareText);
                qZoneShareContent.setTitle(shareTitle);
                qZoneShareContent.setShareImage(new UMImage(activity, imageURL));
                qZoneShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(qZoneShareContent);
                break;
            default:
                break;
        }
        postShare(shareMedia, callback);
    }

    /**
     * Same as shareUrlImageWithCallback except that the image is a drawable resource id.
     */
    public void shareResourceImageWithCallback(SHARE_MEDIA shareMedia, String shareText, String shareTitle, int resourceId,
            String targetURL, ShareCallback callback) {
        switch (shareMedia) {
            case WEIXIN:
                // 微信
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setShareContent(shareText);
                weiXinShareContent.setTitle(shareTitle);
                weiXinShareContent.setShareImage(new UMImage(activity, resourceId));
                weiXinShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(weiXinShareContent);
                break;
            case WEIXIN_CIRCLE:
                // 朋友圈
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setShareContent(shareText);
                circleShareContent.setTitle(shareTitle);
                circleShareContent.setShareImage(new UMImage(activity, resourceId));
                circleShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(circleShareContent);
                break;
            case QQ:
                // QQ
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(shareText);
                qqShareContent.setTitle(shareTitle);
                qqShareContent.setShareImage(new UMImage(activity, resourceId));
                qqShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(qqShareContent);
                break;
            case QZONE:
                // QZone
                QZoneShareContent qZoneShareContent = new QZoneShareContent();
                qZoneShareContent.setShareContent(shareText);
                qZoneShareContent.setTitle(shareTitle);
                qZoneShareContent.setShareImage(new UMImage(activity, resourceId));
                qZoneShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(qZoneShareContent);
                break;
            default:
                break;
        }
        postShare(shareMedia, callback);
    }

    /**
     * Going through the callback variant gives this method QZONE support, which shareResourceImage
     * lacks.
     */
    public void shareUrlImage(SHARE_MEDIA shareMedia, String shareText, String shareTitle, String imageURL, String targetURL) {
        shareUrlImageWithCallback(shareMedia, shareText, shareTitle, imageURL, targetURL, null);
    }

    /**
     * Wraps an in-memory Bitmap; like shareResourceImage it covers only WEIXIN, WEIXIN_CIRCLE and
     * QQ and reports results by toast alone.
     */
    public void shareBitmap(SHARE_MEDIA shareMedia, String shareText, String shareTitle, Bitmap bitmap, String targetURL) {
        switch (shareMedia) {
            case WEIXIN:
                // 微信
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setShareContent(shareText);
                weiXinShareContent.setTitle(shareTitle);
                weiXinShareContent.setShareImage(new UMImage(activity, bitmap));
                weiXinShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(weiXinShareContent);
                break;
            case WEIXIN_CIRCLE:
                // 朋友圈
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setShareContent(shareText);
                circleShareContent.setTitle(shareTitle);
                circleShareContent.setShareImage(new UMImage(activity, bitmap));
                circleShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(circleShareContent);
                break;
            case QQ:
                // QQ
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(shareText);
                qqShareContent.setTitle(shareTitle);
                qqShareContent.setShareImage(new UMImage(activity, bitmap));
                qqShareContent.setTargetUrl(targetURL);
                shareService.setShareMedia(qqShareContent);
                break;
            default:
                break;
        }
        postShare(shareMedia, null);
    }

    /**
     * The listener keeps callback and this helper's activity, so results of an earlier post are
     * reported on the activity that started it even after getInstance has rebuilt the helper.
     */
    private void postShare(SHARE_MEDIA shareMedia, final ShareCallback callback) {
        shareService.postShare(activity, shareMedia, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                // 分享开始的回调
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Code 200 is success and 40000 is cancel; any other code is an error passed on
                // with the platform. For example, eCode 40000 calls onShareCancel and then shows
                // share_cancelled. The callback always runs before the toast and is skipped when
                // null.
                if (eCode == 200) {
                    if (callback != null) {
                        callback.onShareSuccess();
                    }
                    activity.showToast(R.string.share_success);
                } else if (eCode == 40000) {
                    if (callback != null) {
                        callback.onShareCancel();
                    }
                    activity.showToast(R.string.share_cancelled);
                } else {
                    if (callback != null) {
                        callback.onShareError(platform, eCode);
                    }
                    activity.showToast(R.string.share_error);
                }
            }
        });
    }

    /**
     * postShare calls one of these methods, chosen by the result code, when a post completes.
     */
    public interface ShareCallback {
        public abstract void onShareSuccess();

        public abstract void onShareCancel();

        public abstract void onShareError(SHARE_MEDIA platform, int eCode);
    }
}
