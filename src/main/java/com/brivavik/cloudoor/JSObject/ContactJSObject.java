package com.brivavik.cloudoor.JSObject;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivavik.cloudoor.activity.WebActivity;

/**
 * Bridge of the property contact page: besides the common hooks, the page dials a contact's
 * number through it (the page's own links all load inside the WebView).
 */
public class ContactJSObject extends BaseJSObject {

    public ContactJSObject(WebActivity activity, WebView webView) {
        super(activity, webView);
    }

    /**
     * Opens the dialer with phoneNumber filled in.
     */
    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        mActivity.startActivity(intent);
    }
}
