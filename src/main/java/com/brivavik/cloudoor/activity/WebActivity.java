/*
 * Shows a web page in a WebView, taking the address from a type code in the launch extras, or from
 * a raw URL, and linking the page's scripts to native code through an object registered as
 * cloudoorNative. onCreate and onNewIntent both inflate the layout and then run setUpWebView and
 * loadPage, which builds the address from the session id, app version and device id.
 * Native-to-page calls go through evaluateJs, which stores a callback under a rising id and asks
 * the page to pass its value back to cloudoorNative.onReceiveValue with that id. The back key and
 * toolbar home first ask the page's shouldGoBack function. Album photos are uploaded through the
 * shared CloudoorApi, and each answer is passed to the script function the page named in
 * openAlbum.
 */
package com.brivavik.cloudoor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brivavik.cloudoor.JSObject.BaseJSObject;
import com.brivavik.cloudoor.JSObject.ContactJSObject;
import com.brivavik.cloudoor.JSObject.ShareJSObject;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.prefs.AppPreferences;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends ToolbarActivity {
    /**
     * Codes carried in the "type" extra; an intent without one reads as 0, TYPE_URL, which loads
     * the url extra unchanged.
     */
    public static final int TYPE_URL = 0;
    public static final int TYPE_PAYMENT_BILL = 1;
    public static final int TYPE_CP_PAGE = 2;
    public static final int TYPE_FAQ = 3;
    public static final int TYPE_CP_PAGE_SECOND = 4;
    public static final int TYPE_CONTACT = 5;
    public static final int TYPE_NOTICE = 6;
    public static final int TYPE_PAY = 7;
    public static final int TYPE_SURVEY = 8;
    public static final int TYPE_ADD_RED_PACKET = 9;
    public static final int TYPE_MY_RED_PACKETS = 10;
    public static final int TYPE_AUTH_REQUEST = 11;
    public static final int TYPE_RED_PACKET_LIST = 12;
    public static final int TYPE_USER_AGREEMENT = 13;
    public static final int TYPE_SUPPORT_DEVICE = 14;
    public @interface WebType{}
    private String url;
    private WebView webView;
    private @WebType
    int webType;
    private LinearLayout errorLayout;

    private final int OPTION_HOME = 1;
    private final int OPTION_RELOAD = 2;
    private final int OPTION_BACK = 0;
    private final int OPTION_REFRESH = 1;
    private final int OPTION_SHARE = 2;

    /**
     * Pending script callbacks keyed by the id evaluateJs hands out; created on first use by
     * restartToWelcome.
     */
    private Map<Integer, JsResultCallback> callbacks;
    /**
     * Post-incremented per evaluateJs call, so the ids run 0, 1, 2 and so on for the life of the
     * activity.
     */
    private int callbackId;
    /**
     * Uploads sent but not yet answered; the progress dialog is dismissed once this falls back to
     * zero, so three photos keep it up until the third answer.
     */
    private int pendingUploads;
    /**
     * Page function that receives upload answers; set by openAlbum and used for every answer until
     * the next openAlbum call.
     */
    private String jsCallbackName;
    /**
     * Toolbar buttons the page asked for: each key is a button title and its value names a script
     * function called with no arguments; null means no buttons.
     */
    private android.support.v4.util.ArrayMap<String, String> menuItems;

    /**
     * Outcome of evaluateJs or callJsFunction: the page's value as a string, or an error when the
     * requested function does not exist.
     */
    public interface JsResultCallback {
        void onReceiveError();
        void onReceiveResult(String result);
    }

    /**
     * Hides the WebView while a page loads, with a progress dialog in between, and shows it when
     * loading finishes; a load error reveals the error layout, which retries when tapped.
     */
    private WebViewClient pageClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the app's own pages load here, where the page's scripts reach cloudoorNative;
            // a link to any other site opens in the browser.
            if (!"zone.accessapp.example".equals(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Loading in this view and returning true keeps navigation within the app's own host
            // inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            webView.setVisibility(View.GONE);
            showProgress("正在加载");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorLayout.setVisibility(View.VISIBLE);
            dismissProgress();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            webView.setVisibility(View.VISIBLE);
            dismissProgress();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // Retry hides the error layout and keeps the WebView hidden; pageClient makes it
                // visible again when the reload finishes.
                case R.id.error_layout:
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    webView.reload();
                    break;
                // Only the red packet layout has this close button.
                case R.id.close_red:
                    finish();
                    break;
            }
        }
        };

    /**
     * Plain URL launch, with type 0, TYPE_URL.
     */
    public static void start(Context from, String url, boolean isHideActionBar) {
        startWithFlags(from,url,0,isHideActionBar,Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void startWithTypeAndUrl(Context from,@WebType int type,String url,boolean isHideActionBar){
        startWithFlags(from, url,type,isHideActionBar,Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void startWithType(Context from,@WebType int type,boolean isHideActionBar){
        startWithFlags(from,null,type,isHideActionBar,Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Every start method ends here; onCreate and onNewIntent read the url and type keys back. With
     * FLAG_ACTIVITY_SINGLE_TOP a launch onto a WebActivity already on top arrives in onNewIntent
     * instead of a new instance.
     */
    public static void startWithFlags(Context from, String url, @WebType int type,boolean isHideActionBar,int flag){
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("type", type);
        args.putBoolean("isHideActionBar", isHideActionBar);
        launchActivity(from,args, WebActivity.class,flag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        url = intent.getStringExtra("url");
        webType = intent.getIntExtra("type", 0);

        // Red packet pages use their own layout, which adds a close button.
        if (webType == TYPE_MY_RED_PACKETS){
            setContentView(R.layout.activity_web_red);
            findViewById(R.id.close_red).setOnClickListener(clickListener);
        }
        else
            setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        errorLayout.setOnClickListener(clickListener);
        setUpWebView();
        loadPage();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        webType = getIntent().getIntExtra("type", 0);

        if (webType == TYPE_MY_RED_PACKETS){
            setContentView(R.layout.activity_web_red);
            findViewById(R.id.close_red).setOnClickListener(clickListener);
        }
        else
            setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        errorLayout.setOnClickListener(clickListener);
        // Registered once per instance and removed in onDestroy, so upload answers reach only live
        // activities.
        CloudoorApi.getInstance().addListener(uploadCallback);
        setUpWebView();
        loadPage();

    }

    /** The settings every page's WebView takes, the first and each one a new intent makes. */
    private void setUpWebView() {
        WebSettings settings = webView.getSettings();
        // Scripts must run for the cloudoorNative bridge and for the javascript: URLs this class
        // loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the popup animations on both resume and pause.
        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
    }
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(uploadCallback);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the page, which may veto it; see handleBack.
        handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0, 1 and 2 are those openAlbum maps from meta "1", "51" and "31"; each is
        // mapped back to the same meta, so uploads carry the category the page asked for.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    addAlbumImages(data, "1");
                    break;
                case 1:
                    addAlbumImages(data, "51");
                    break;
                case 2:
                    addAlbumImages(data, "31");
                    break;
            }
        }
    }

    private void addAlbumImages(Intent data, String meta) {
        ArrayList<String> images = data.getStringArrayListExtra("extra_album_list");
        for (String temp : images) {
            String realPath = temp.substring("file://".length());
            File file = new File(realPath);
            if (file.exists()) {
                uploadFile(meta, "jpg", file);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt after each invalidateOptionsMenu from setMenuItems; entries are added from last
        // to first, each using its map index as item id.
        menu.clear();
        if (menuItems != null) {
            for (int i = menuItems.size() - 1; i >= 0; i--) {
                final String title = menuItems.keyAt(i);
                menu.add(Menu.NONE, i, Menu.NONE, title)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // A click runs the function the map names for this title: title
                                // Share with value doShare loads javascript:doShare(). Returning
                                // false leaves the click unconsumed.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:" + menuItems.get(title) + "()");
                                    }
                                });
                                return false;
                            }
                        });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private ResponseListener uploadCallback = new ResponseListener() {

        @Override
        public void onPhotoUploaded(int requestId, final String url) {
            pendingUploads--;
            if(pendingUploads == 0) dismissProgress();
            final StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(jsCallbackName).append("(0,'").append(url).append("');");
            // WebView calls are posted to the UI thread so this listener may be called on any
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(sb.toString());
                }
            });
        }

        @Override
        public void onUploadPhotoFailed(int requestId, String audioText) {
            pendingUploads--;
            if(pendingUploads == 0) dismissProgress();
            dismissProgress();
            showToast(audioText);
            final StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(jsCallbackName).append("(2,null);");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(sb.toString());
                }
            });
        }
    };

    /**
     * Invalidating the menu makes onPrepareOptionsMenu rebuild the buttons from the new map.
     */
    public void setMenuItems(android.support.v4.util.ArrayMap<String, String> items) {
        this.menuItems = items;
        invalidateOptionsMenu();
    }

    // Goes back in the page history, or closes the activity when there is none
    public void goBackOrFinish(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    // Hidden as for a fresh load; pageClient shows the WebView again when the
                    // previous page finishes.
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    webView.goBack();
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * The count goes up before sending, so an answer always finds its upload counted.
     */
    private void uploadFile(String meta, String extname, File file) {
        showProgress(R.string.common_waiting);
        pendingUploads++;
        CloudoorApi.getInstance().sendUploadPhoto(meta, extname, file);
    }

    /**
     * Uses the page title as the activity title, except when it equals the unfound_page string,
     * which shows the app name instead.
     */
    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(getString(R.string.unfound_page).equals(title)) {
                setTitle(R.string.app_name);
            }else {
                setTitle(title);
            }
        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Public accessor that creates the pending callback map on first use and returns the same map
     * afterwards.
     */
    public Map<Integer, JsResultCallback> restartToWelcome() {
        if (callbacks == null) {
            callbacks = new HashMap<Integer, JsResultCallback>();
        }
        return callbacks;
    }

    /**
     * Two steps: it first evaluates typeof of the text before the first '(' and runs the full call
     * only if the page answers "function". For shouldGoBack() the first step is
     * typeof(shouldGoBack). fn must contain '(', since indexOf's -1 would make substring throw.
     */
    public void callJsFunction(String fn, JsResultCallback callback) {
        int left = fn.indexOf("(");
        String label = "typeof(" + fn.substring(0, left) + ")";
        evaluateJs(label, new JsFnResultCallback(fn, callback));
    }

    public void evaluateJs(final String script, JsResultCallback callback) {
        // Callback is stored before the script is posted, so it is already in place when the page
        // replies.
        final int id = callbackId++;
        restartToWelcome().put(id, callback);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The script runs as the second argument: id 3 with typeof(shouldGoBack) loads
                // javascript:window.cloudoorNative.onReceiveValue(3,typeof(shouldGoBack));.
                webView.loadUrl("javascript:" + "window.cloudoorNative.onReceiveValue(" + id + "," + script + ");");
            }
        });
    }

    /**
     * Maps the page's meta to an album request code so onActivityResult can restore it; any
     * unknown meta falls back to code 0 and so uploads as "1".
     */
    public void openAlbum(String meta, int maxCount, String jsCallbackName) {
        this.jsCallbackName = jsCallbackName;
        int REQUEST_CODE = 0;
        switch (meta){
            case "51":
                REQUEST_CODE = 1;
                break;
            case "31":
                REQUEST_CODE = 2;
                break;
            case "1":
            default:
                break;
        }
        AlbumActivity.launchWithMax(this, REQUEST_CODE, maxCount);
    }

    /**
     * Callback for the typeof step: on "function" it calls evaluateJs again with the real call and
     * the caller's callback, which then gets a new id; any other answer or an error goes to the
     * caller's onReceiveError.
     */
    private class JsFnResultCallback implements JsResultCallback {
        private String fnCall;
        private JsResultCallback callback;

        public JsFnResultCallback(String fnCall, JsResultCallback callback) {
            this.fnCall = fnCall;
            this.callback = callback;
        }

        @Override
        public void onReceiveResult(String result) {
            if ("function".equals(result)) {
                evaluateJs(fnCall, callback);
            } else {
                callback.onReceiveError();
            }
        }

        @Override
        public void onReceiveError() {
            callback.onReceiveError();
        }

    }

    /**
     * Only the string "false" from shouldGoBack keeps the current page; any other result, or a
     * page without that function, goes back in history or finishes.
     */
    private void handleBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJsFunction("shouldGoBack()", new JsResultCallback() {
                    @Override
                    public void onReceiveResult(String result) {
                        if (!"false".equals(result)) {
                            goBackOrFinish();
                        }
                    }

                    @Override
                    public void onReceiveError() {
                        goBackOrFinish();
                    }
                });
            }
        });
    }

    /**
     * 加载特定典型url装点url，否则用webType的选项地址
     */
    private void loadPage() {
        StringBuilder pageUrl = new StringBuilder();
        String sid = AppPreferences.getSid();
        String appVersion = DeviceInfo.getAppVersion();
        String imei = DeviceInfo.getImei();
        // The base bridge is registered first under cloudoorNative; the contact and red packet
        // types register another object under the same name, which replaces it for that page.
        webView.addJavascriptInterface(new BaseJSObject(this, webView), "cloudoorNative");
        switch (webType) {
            case TYPE_URL:
                // An empty url leaves pageUrl empty, so an empty address is loaded.
                if (!TextUtils.isEmpty(url)) {
                    pageUrl.append(url);
                }
                break;
            case TYPE_PAYMENT_BILL:
                // Server pages get sid, ver and imei as query parameters: sid abc, version 2.1 and
                // imei 123 give .../payment/bill.do?sid=abc&ver=2.1&imei=123.
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/payment/bill.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                break;
            // The two CP page types share one path and differ only in type=2 here and type=1
            // below.
            case TYPE_CP_PAGE_SECOND:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/cp/page.do").append("?sid=")
                        .append(sid).append("&type=").append(2).append("&ver=").append(appVersion).
                        append("&imei=").append(imei);
                break;
            case TYPE_CP_PAGE:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/cp/page.do").append("?sid=")
                        .append(sid).append("&type=").append(1).append("&ver=").append(appVersion).
                        append("&imei=").append(imei);
                break;
            case TYPE_FAQ:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/help/faq.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                break;
            case TYPE_CONTACT:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/contact/page.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                webView.addJavascriptInterface(new ContactJSObject(this, webView), "cloudoorNative");
                break;
            case TYPE_NOTICE:
                if (!TextUtils.isEmpty(url)) {
                    // Here url is a path that already holds a query string, so parameters are
                    // joined with & and no imei is added: /n.do?id=5 gives
                    // .../access-web/n.do?id=5&sid=...&ver=....
                    pageUrl.append("https://zone.accessapp.example/access-web").append(url).append("&sid=")
                            .append(sid).append("&ver=").append(appVersion);
                } else {
                    pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/notice/page.do").append("?sid=")
                            .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                }
                // Notices bypass the cache and are always fetched fresh.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                break;
            case TYPE_PAY:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/payment/pay.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                break;
            case TYPE_SURVEY:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/prop/zone/survey/page.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                break;
            case TYPE_ADD_RED_PACKET:
                // A fixed path replaces any url extra and remains in the field afterwards.
                url = "/user/prop/zone/rr/add.do";
                if (!TextUtils.isEmpty(url)) {
                    pageUrl.append("https://zone.accessapp.example/access-web").append(url).append("?sid=")
                            .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                }
                break;
            case TYPE_MY_RED_PACKETS:
                // The red packet page runs without the action bar, on a black background.
                getSupportActionBar().hide();
                webView.setFocusable(true);
                webView.requestFocus();
                webView.cancelLongPress();
                webView.setBackgroundResource(R.color.transparent);
                webView.setBackgroundColor(getResources().getColor(R.color.black_500));
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/activity/rp/my.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                webView.addJavascriptInterface(new ShareJSObject(this, webView), "cloudoorNative");
                break;
            case TYPE_AUTH_REQUEST:
                url = "/user/auth/request.do";
                if (!TextUtils.isEmpty(url)) {
                    pageUrl.append("https://zone.accessapp.example/access-web").append(url).append("?sid=")
                            .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                }
                break;
            case TYPE_RED_PACKET_LIST:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/activity/rp/showAllRedPackets.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                webView.addJavascriptInterface(new ShareJSObject(this, webView), "cloudoorNative");
                break;
            case TYPE_USER_AGREEMENT:
                // Bundled asset page, loaded without session parameters.
                pageUrl.append("file:///android_asset/user_agreement.html");
                break;
            case TYPE_SUPPORT_DEVICE:
                pageUrl.append("https://zone.accessapp.example/access-web").append("/user/help/supportDevice.do").append("?sid=")
                        .append(sid).append("&ver=").append(appVersion).append("&imei=").append(imei);
                break;
        }
        webView.loadUrl(pageUrl.toString());
        webView.setWebChromeClient(new TitleChromeClient());
        webView.setWebViewClient(pageClient);
    }
}
