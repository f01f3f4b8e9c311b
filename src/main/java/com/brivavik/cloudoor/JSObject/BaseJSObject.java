package com.brivavik.cloudoor.JSObject;

import android.support.v4.util.ArrayMap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivavik.cloudoor.activity.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The "cloudoorNative" object WebActivity puts into its pages. The page reaches the activity's
 * hooks through it (menu items, back, album upload, closing the page), and the values of the
 * scripts WebActivity.evaluateJs runs come back through onReceiveValue.
 */
public class BaseJSObject {

    protected WebActivity mActivity;
    protected WebView mWebView;

    public BaseJSObject(WebActivity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    /**
     * Runs script in the page, on the UI thread; for example "onShare(0)".
     */
    protected void loadUrlOnUIThread(final String js) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * The value of a script run by evaluateJs, under the id it was given. The callback kept for
     * that id runs once, on the UI thread; a null value (undefined in the page) counts as an error.
     */
    @JavascriptInterface
    public void onReceiveValue(final int id, final String value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebActivity.JsResultCallback callback = mActivity.restartToWelcome().remove(id);
                if (callback == null) {
                    return;
                }
                if (value == null) {
                    callback.onReceiveError();
                } else {
                    callback.onReceiveResult(value);
                }
            }
        });
    }

    /**
     * The page's menu: a JSON object of menu title to the name of the page function that the
     * item runs, for example {"Share":"onShare"}. An empty object clears the menu.
     */
    @JavascriptInterface
    public void setMenuItems(String json) {
        final ArrayMap<String, String> items = new ArrayMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> titles = object.keys();
            while (titles.hasNext()) {
                String title = titles.next();
                items.put(title, object.getString(title));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.setMenuItems(items);
            }
        });
    }

    /**
     * Goes back in the page history, or closes the page when there is none.
     */
    @JavascriptInterface
    public void goBack() {
        mActivity.goBackOrFinish();
    }

    /**
     * Picks up to maxCount pictures and uploads them under meta ("1", "31" or "51"); each upload
     * ends in the page function callbackName: (0, url) on success, (2, null) on failure.
     */
    @JavascriptInterface
    public void openAlbum(final String meta, final int maxCount, final String callbackName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.openAlbum(meta, maxCount, callbackName);
            }
        });
    }

    /**
     * Closes the page.
     */
    @JavascriptInterface
    public void finish() {
        mActivity.finish();
    }
}
