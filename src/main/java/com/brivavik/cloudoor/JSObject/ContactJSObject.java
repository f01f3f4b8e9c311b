package com.brivavik.cloudoor.JSObject;

import android.webkit.WebView;

import com.brivavik.cloudoor.activity.WebActivity;

/**
 * Bridge of the property contact page (WebActivity type 5): the common hooks of BaseJSObject.
 */
public class ContactJSObject extends BaseJSObject {

    public ContactJSObject(WebActivity activity, WebView webView) {
        super(activity, webView);
    }
}
