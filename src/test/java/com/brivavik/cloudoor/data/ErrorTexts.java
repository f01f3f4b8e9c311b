package com.brivavik.cloudoor.data;

import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens beside a screen, on the app's CloudoorApi, and keeps the last error text each request
 * code's text callback received (the screens' own toasts are throttled to one a second).
 */
class ErrorTexts extends ResponseListener {

    final Map<Integer, String> byCode = new ConcurrentHashMap<Integer, String>();
    /** The last text that reached onNotLoggedIn (the not-logged-in notice). */
    volatile String notice;

    static ErrorTexts listen() {
        ErrorTexts texts = new ErrorTexts();
        CloudoorApi.getInstance().addListener(texts);
        return texts;
    }

    String of(int code) {
        return byCode.get(code);
    }

    @Override
    public void onNotLoggedIn(int result, String data) {
        notice = data;
    }

    @Override
    public void onConfirmVerifyCodeForRegisterFailed(int result, String data) {
        byCode.put(259, data);
    }

    @Override
    public void onLoginFailed(int result, String data) {
        byCode.put(261, data);
    }

    @Override
    public void onGetProfileFailed(int result, String data) {
        byCode.put(262, data);
    }

    @Override
    public void onUpdateProfileFailed(int result, String data) {
        byCode.put(265, data);
    }

    @Override
    public void onUploadPortraitFailed(int result, String data) {
        byCode.put(266, data);
    }

    @Override
    public void onLoginByVerifyCodeFailed(int result, String data) {
        byCode.put(299, data);
    }
}
