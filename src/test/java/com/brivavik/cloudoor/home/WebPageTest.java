/*
 * Robolectric tests of WebActivity and the bridge object it registers on its web view under the
 * name "cloudoorNative". No page is really loaded: the shadow web view records the last URL, so
 * each script the activity runs shows up as a "javascript:" URL. The tests take the page's part by
 * calling the bridge on a separate thread and by answering value requests through onReceiveValue
 * with the id parsed from that URL. Album picks are played by answering the activity's
 * start-for-result with file URIs, and uploads reach the fake server from the AppTestSupport rule.
 */
package com.brivavik.cloudoor.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.JSObject.BaseJSObject;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.home.HomeScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages and their JS bridge "cloudoorNative": menu, back, album upload. */
@RunWith(CloudoorTestRunner.class)
public class WebPageTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Opens a page from a screen the way the app's banners do. */
    static WebActivity openPage(String url) {
        // Any started activity can launch the page; its shadow records the intent that
        // startWithTypeAndUrl fires.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.startWithTypeAndUrl(from, WebActivity.TYPE_URL, url, false);
        // The page is built from the recorded intent, so it gets exactly the extras the app sets.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static WebView webView(Activity web) {
        return (WebView) web.findViewById(R.id.webView);
    }

    static String lastUrl(Activity web) {
        return shadowOf(webView(web)).getLastLoadedUrl();
    }

    static BaseJSObject bridge(Activity web) {
        // The cast fails if the object registered under the bridge name is not a BaseJSObject.
        return (BaseJSObject) shadowOf(webView(web)).getJavascriptInterface("cloudoorNative");
    }

    /** Runs a call of the page's script, which reaches the bridge on another thread than the main one. */
    static void fromPage(Runnable call) throws Exception {
        // A one-element array lets the lambda hand a failure back, since a captured local must be
        // effectively final.
        final Throwable[] failure = new Throwable[1];
        // The call runs on its own thread named "JavaBridge", off the main looper, so bridge code
        // that posts its UI work to the main thread is exercised the way a page's call would reach
        // it.
        Thread bridgeThread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridgeThread.start();
        // join waits for the call, and any failure is rethrown on the test thread so JUnit reports
        // it; an exception left on the other thread would not fail the test.
        bridgeThread.join();
        if (failure[0] != null) {
            throw new AssertionError("the bridge call failed", failure[0]);
        }
        // Runs what the bridge posted to the main looper, so menus, scripts and finishing are done
        // when this returns.
        idle();
    }

    /** Answers, as the page would, the script the activity last ran through evaluateJs. */
    static void answer(Activity web, String value) throws Exception {
        // The activity asks the page for a value by running onReceiveValue(id, expression); for
        // "javascript:window.cloudoorNative.onReceiveValue(0,typeof(shouldGoBack));" group 1 is
        // "0". The whole URL must match, so the helper fails if the last script was anything else.
        Matcher m = Pattern.compile("^javascript:window\\.cloudoorNative\\.onReceiveValue\\((\\d+),(.*)\\);$").matcher(lastUrl(web));
        assertTrue(lastUrl(web), m.matches());
        int id = Integer.parseInt(m.group(1));
        BaseJSObject bridge = bridge(web);
        // The answer goes to the bridge as the raw string the page's expression would give, under
        // the id the activity chose.
        fromPage(() -> bridge.onReceiveValue(id, value));
    }

    @Test
    public void thePagesMenuItemsShowAndRunItsFunction() throws Exception {
        logIn("13800000001", "123456");
        WebActivity web = openPage("http://zone.accessapp.example/static/winter-market.html");
        assertEquals("http://zone.accessapp.example/static/winter-market.html", lastUrl(web));
        // The menu is a JSON object from item title to page function name; here one item "Share"
        // that calls onShare.
        fromPage(() -> bridge(web).setMenuItems("{\"Share\":\"onShare\"}"));
        Menu menu = web.getToolbar().getMenu();
        assertEquals(1, menu.size());
        assertEquals("Share", menu.getItem(0).getTitle().toString());
        // Choosing the item runs its function on the page with no arguments.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        assertEquals("javascript:onShare()", lastUrl(web));

        // An empty object removes every item.
        fromPage(() -> bridge(web).setMenuItems("{}"));
        assertEquals(0, web.getToolbar().getMenu().size());
    }

    @Test
    public void backAsksThePageAndClosesOnlyWhenItAgrees() throws Exception {
        logIn("13800000001", "123456");
        WebActivity web = openPage("http://zone.accessapp.example/static/form.html");
        web.onBackPressed();
        // Back first asks, under id 0, whether the page defines shouldGoBack at all.
        assertEquals("javascript:window.cloudoorNative.onReceiveValue(0,typeof(shouldGoBack));", lastUrl(web));
        answer(web, "function");
        // Because the answer was "function", the activity now calls shouldGoBack under a new id,
        // which answer reads from this URL.
        assertTrue(lastUrl(web).endsWith(",shouldGoBack());"));
        answer(web, "false");
        // "false" from shouldGoBack keeps the page open.
        assertFalse(web.isFinishing());

        web.onBackPressed();
        answer(web, "function");
        answer(web, "true");
        // The second back asks both questions again, and "true" closes the page.
        assertTrue(web.isFinishing());

        // a page with no shouldGoBack closes on back; a page can also go back itself
        WebActivity plain = openPage("http://zone.accessapp.example/static/plain.html");
        plain.onBackPressed();
        // With "undefined" for the first question the page closes at once, with no second
        // question.
        answer(plain, "undefined");
        assertTrue(plain.isFinishing());
        WebActivity self = openPage("http://zone.accessapp.example/static/plain.html");
        // goBack from the page closes it without asking shouldGoBack.
        fromPage(() -> bridge(self).goBack());
        assertTrue(self.isFinishing());
    }

    /**
     * ImageIO writes a real 8 by 8 JPEG into the app's cache directory, so the upload gets a
     * readable picture, unlike the text file in the failure test.
     */
    private static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 2, 0xff0000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void pick(WebActivity web, int requestCode, File... files) {
        // Taking the next result request consumes it, so pick answers one album opening.
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // The tests expect request code 1 after openAlbum("51", 3, ...) and 0 after openAlbum("1",
        // 1, ...).
        assertEquals(requestCode, album.requestCode);
        ArrayList<String> picked = new ArrayList<String>();
        for (File file : files) {
            picked.add("file://" + file.getAbsolutePath());
        }
        // Delivers the result to the activity's onActivityResult as the album screen would on
        // RESULT_OK.
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_album_list", picked));
    }

    @Test
    public void thePageOpensTheAlbumAndGetsTheUploadedPicturesUrl() throws Exception {
        logIn("13800000001", "123456");
        WebActivity web = openPage("http://zone.accessapp.example/static/repair.html");
        fromPage(() -> bridge(web).openAlbum("51", 3, "onUploaded"));
        // peek leaves the request in place so that pick can still take it.
        ShadowActivity.IntentForResult album = shadowOf(web).peekNextStartedActivityForResult();
        // "max" carries the limit of 3 pictures the page asked for.
        assertEquals(3, album.intent.getIntExtra("max", 0));
        pick(web, 1, jpeg("a.jpg"));
        // The upload runs in the background, so this polls until the callback script has been run.
        waitFor(() -> lastUrl(web).startsWith("javascript:onUploaded("));
        // Success calls the page's function with 0 and the picture's URL in single quotes.
        Matcher m = Pattern.compile("^javascript:onUploaded\\(0,'(.*)'\\);$").matcher(lastUrl(web));
        assertTrue(lastUrl(web), m.matches());
        // The key is what follows "/files/" in the URL, so ".../files/abc" gives "abc", which the
        // fake server must have stored.
        String key = m.group(1).substring(m.group(1).indexOf("/files/") + "/files/".length());
        assertNotNull(app.server.file(key));
    }

    @Test
    public void aFailedUploadTellsThePageAndTheUser() throws Exception {
        logIn("13800000001", "123456");
        WebActivity web = openPage("http://zone.accessapp.example/static/repair.html");
        fromPage(() -> bridge(web).openAlbum("1", 1, "onUploaded"));
        // Text bytes under a .jpg name, so only the content shows it is not a picture.
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        pick(web, 0, notAPicture);
        waitFor(() -> lastUrl(web).startsWith("javascript:onUploaded("));
        // A failed upload calls the page's function with code 2 and null.
        assertEquals("javascript:onUploaded(2,null);", lastUrl(web));
        // The user is also told by a toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndTheAppsOwnPagesStayInTheApp() throws Exception {
        logIn("13800000001", "123456");
        WebActivity web = openPage("http://zone.accessapp.example/static/winter-market.html");
        WebViewClient client = shadowOf(webView(web)).getWebViewClient();
        // Returning true means the web view does not load the link itself; here the app starts a
        // VIEW intent for it instead.
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "http://elsewhere.example/offer.html"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/offer.html", browser.getDataString());
        // The open page is left as it was.
        assertEquals("http://zone.accessapp.example/static/winter-market.html", lastUrl(web));

        // A link on the app's own host also returns true, but the activity loads it in the same
        // web view.
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "http://zone.accessapp.example/static/form.html"));
        assertEquals("http://zone.accessapp.example/static/form.html", lastUrl(web));
    }

    @Test
    public void aPageOpenedOverTheOpenOneRunsItsScriptsAndShowsItsError() throws Exception {
        logIn("13800000001", "123456");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.startWithTypeAndUrl(from, WebActivity.TYPE_URL, "http://zone.accessapp.example/static/plain.html", false);
        // Keeping the controller lets a second intent reach this same activity through
        // onNewIntent.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        WebActivity.startWithTypeAndUrl(from, WebActivity.TYPE_URL, "http://zone.accessapp.example/static/form.html", false);
        controller.newIntent(shadowOf(from).getNextStartedActivity());
        WebActivity web = controller.get();
        // The second intent's URL is loaded in the existing web view.
        assertEquals("http://zone.accessapp.example/static/form.html", lastUrl(web));
        assertTrue(webView(web).getSettings().getJavaScriptEnabled());

        // Reports a load failure through the client just as the web view would.
        shadowOf(webView(web)).getWebViewClient().onReceivedError(webView(web), -2, "no network", lastUrl(web));
        View error = web.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Tapping the error view hides it.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
    }
}
