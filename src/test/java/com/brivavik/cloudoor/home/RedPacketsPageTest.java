/*
 * Opens the red-packets page from home's drawer in a WebActivity and checks that its address
 * carries the session id and a version. It then drives sharing the way the page would, through the
 * JavaScript interface registered on the WebView. For each of the three share icons, a snsShare
 * call opens the share dialog, a tap on the icon closes it, and the page's named callback is then
 * loaded with 0.
 */
package com.brivavik.cloudoor.home;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.JSObject.ShareJSObject;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.prefs.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.brivavik.cloudoor.home.HomeScreens.idle;
import static com.brivavik.cloudoor.home.HomeScreens.idleFor;
import static com.brivavik.cloudoor.home.HomeScreens.next;
import static com.brivavik.cloudoor.home.HomeScreens.openHome;
import static com.brivavik.cloudoor.home.WebPageTest.fromPage;
import static com.brivavik.cloudoor.home.WebPageTest.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The red-packets page from the drawer, and sharing from it through the page's bridge. */
@RunWith(CloudoorTestRunner.class)
public class RedPacketsPageTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Share request as the page sends it. The callback field names the page function the app calls
     * when sharing ends, which the loop expects as javascript:onShared(0).
     */
    private static final String SHARE = "{\"imgUrl\":\"http://zone.accessapp.example/static/rp.png\","
            + "\"linkUrl\":\"http://zone.accessapp.example/rp/60001\",\"title\":\"A red packet\","
            + "\"description\":\"Grab it\",\"callback\":\"onShared\"}";

    @Test
    public void theDrawersRedPacketsPageSharesThroughWeChatAndQqAndTellsThePage() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        home.findViewById(R.id.red_packet_layout).performClick();
        idleFor(300);
        Intent intent = next(home);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The page address must carry the stored session id, followed by a version parameter.
        assertTrue(lastUrl(page), lastUrl(page).startsWith("https://zone.accessapp.example/access-web/user/activity/rp/showAllRedPackets.do?sid="
                + AppPreferences.getSid() + "&ver="));
        // The bridge is the object registered on the WebView under the name cloudoorNative, which
        // page scripts call.
        final ShareJSObject bridge = (ShareJSObject) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("cloudoorNative");

        // Each icon gets its own snsShare call, because tapping an icon closes the dialog.
        for (int icon : new int[]{R.id.weixin_iv, R.id.qq_iv, R.id.weixin_circle_iv}) {
            fromPage(() -> bridge.snsShare(SHARE));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(icon).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // After each tap, the last URL loaded into the WebView calls the callback named in
            // SHARE with 0.
            assertEquals("javascript:onShared(0)", lastUrl(page));
        }
    }
}
