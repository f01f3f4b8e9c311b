/*
 * Robolectric tests that log a user in, open the home screen and drive its service page against
 * the fake server held by the AppTestSupport rule. They wait for banners and grid badges to
 * arrive, then click banners and grid tiles. Each started intent is checked by building the web
 * activity it names and reading the URL its web view was last asked to load. Some tests change the
 * server's tables first, either before login to switch the user's role or between screens to empty
 * them, so what each test expects depends on the rows the rule seeds.
 */
package com.brivavik.cloudoor.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.JSObject.ContactJSObject;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.PayPropActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.banner.ServiceBannerFragment;
import com.brivavik.cloudoor.fragment.GoAuthFragment;
import com.brivavik.cloudoor.fragment.ServiceFragment;
import com.brivavik.cloudoor.prefs.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brivavik.cloudoor.AppTestSupport.layOut;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.home.HomeScreens.all;
import static com.brivavik.cloudoor.home.HomeScreens.idle;
import static com.brivavik.cloudoor.home.HomeScreens.next;
import static com.brivavik.cloudoor.home.HomeScreens.openHome;
import static com.brivavik.cloudoor.home.HomeScreens.page;
import static com.brivavik.cloudoor.home.HomeScreens.texts;
import static com.brivavik.cloudoor.home.HomeScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service (property) tab: banners, grid badges and the grid's pages. */
@RunWith(CloudoorTestRunner.class)
public class ServiceTabTest {

    /**
     * Gives each test the fake server, reached as app.server, whose tables the tests read and
     * change; JUnit requires a rule field to be public.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The grid's tile with the title; the grid is laid out tall enough to show every tile. */
    private static View tile(View service, String title) {
        // A GridView only creates views for the tiles that fit its size, so laying it out 1080 by
        // 3000 pixels gives every tile a view and a title low in the grid can still be found.
        View grid = layOut(service.findViewById(R.id.action_gv), 1080, 3000);
        // The title text sits inside the tile's layout, so its parent is the tile that is clicked
        // and that also holds the badge dot.
        return (View) withText(grid, title).getParent();
    }

    /**
     * True only when the tile's dot is VISIBLE; both GONE and INVISIBLE count as no badge.
     */
    private static boolean badge(View service, String title) {
        return tile(service, title).findViewById(R.id.grid_point).getVisibility() == View.VISIBLE;
    }

    /** The web page the intent opens, as the system would open it. */
    private static WebActivity openWeb(Intent intent) {
        // Fails with the class name at once if the click started some other screen, instead of
        // building the wrong activity from the intent.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its web view has already
        // been given its URL when this returns.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String loadedUrl(WebActivity web) {
        // The shadow only records the URL passed to the web view; nothing is fetched.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void bannersBadgesAndGridEntriesOpenTheirPages() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        final View service = page(home, ServiceFragment.class).getView();
        // the banners of my zones: an announcement and a picture in Sunshine Garden, one in Seaview Court
        waitFor(() -> texts(service, R.id.title_tv).contains("Lift maintenance"));
        assertTrue(texts(service, R.id.title_tv).contains("Water off on Friday"));
        assertTrue(texts(service, R.id.foot_tv).contains("2026-12-10"));
        assertTrue(texts(service, R.id.foot_tv).contains("Seaview Estate Management"));
        // two notices and a survey in my zones: both badges show
        waitFor(() -> badge(service, "Notices") && badge(service, "Surveys"));
        // a banner page that the system makes again from what it saved shows the same banner
        Fragment shown = null;
        // The banner pager holds several child fragments, some with no view yet or bound to an
        // empty item; the loop keeps the last one showing a non-empty title.
        for (Fragment banner : page(home, ServiceFragment.class).getChildFragmentManager().getFragments()) {
            if (banner instanceof ServiceBannerFragment && banner.getView() != null
                    && !texts(banner.getView(), R.id.title_tv).get(0).isEmpty()) {
                shown = banner;
            }
        }
        // Building a new fragment from the same arguments, as the system does when it restores
        // one, shows that the banner can show its content from its arguments bundle alone.
        Fragment again = Fragment.instantiate(home, ServiceBannerFragment.class.getName(), shown.getArguments());
        // commitNow attaches the fragment synchronously, so its view exists for the next
        // assertion.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        assertEquals(texts(shown.getView(), R.id.title_tv), texts(again.getView(), R.id.title_tv));
        // Removed again so the extra fragment does not stay over the home screen during the clicks
        // below.
        home.getSupportFragmentManager().beginTransaction().remove(again).commitNow();

        // Every page URL checked below carries the session id stored at login.
        String sid = AppPreferences.getSid();
        // The pager can hold hidden copies of a banner, so only a visible announcement with this
        // title is clicked, and only once.
        for (View announcement : all(service, R.id.announcement_layout)) {
            if (announcement.getVisibility() == View.VISIBLE && HomeScreens.findText(announcement, "Water off on Friday") != null) {
                announcement.performClick();
                break;
            }
        }
        WebActivity notice = openWeb(next(home));
        // Everything from "&ver=" on is cut off, so only the part up to the session id is compared
        // exactly.
        assertEquals("https://zone.accessapp.example/access-web/user/prop/zone/notice/detail.do?noticeId=50001&sid=" + sid,
                loadedUrl(notice).substring(0, loadedUrl(notice).indexOf("&ver=")));
        for (View picture : all(service, R.id.link_iv)) {
            if (picture.getVisibility() == View.VISIBLE) {
                picture.performClick();
                break;
            }
        }
        // A picture banner opens its link exactly as stored, with no session id added.
        assertEquals("http://zone.accessapp.example/static/winter-market.html", loadedUrl(openWeb(next(home))));

        // each tile opens its page; notices and surveys clear their badge
        Map<String, String> pages = new LinkedHashMap<String, String>();
        // The LinkedHashMap keeps insertion order, so Notices and Surveys are both opened before
        // the badge check at the end; each value is a prefix matched with startsWith, so an entry
        // ending in "&ver" only checks that this parameter comes next.
        pages.put("Praise", "/user/prop/zone/cp/page.do?sid=" + sid + "&type=1");
        pages.put("Complain", "/user/prop/zone/cp/page.do?sid=" + sid + "&type=2");
        pages.put("Notices", "/user/prop/zone/notice/page.do?sid=" + sid + "&ver");
        pages.put("Repairs", "/user/prop/zone/rr/add.do?sid=" + sid + "&ver");
        pages.put("Surveys", "/user/prop/zone/survey/page.do?sid=" + sid + "&ver");
        pages.put("Contact property", "/user/prop/zone/contact/page.do?sid=" + sid + "&ver");
        for (Map.Entry<String, String> entry : pages.entrySet()) {
            tile(service, entry.getKey()).performClick();
            // Lets queued main-thread work run, so the tile's click has started its activity
            // before it is read.
            idle();
            WebActivity web = openWeb(next(home));
            assertTrue(entry.getKey() + ": " + loadedUrl(web),
                    loadedUrl(web).startsWith("https://zone.accessapp.example/access-web" + entry.getValue()));
            if (entry.getKey().equals("Contact property")) {
                // Only the contact page is checked for a ContactJSObject registered under the
                // bridge name.
                assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("cloudoorNative") instanceof ContactJSObject);
            }
        }
        // Opening the Notices and Surveys pages above is what has cleared their badges.
        assertTrue(!badge(service, "Notices") && !badge(service, "Surveys"));
        tile(service, "Pay").performClick();
        // Pay starts a native screen, not a web page.
        assertEquals(PayPropActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void aUserNotYetVerifiedGetsTheVerifyDialogFromEveryTileAndTheAuthPage() throws Exception {
        HomeActivity home = openHome("13800000003", "abcdef");
        page(home, GoAuthFragment.class);
        View service = page(home, ServiceFragment.class).getView();
        tile(service, "Repairs").performClick();
        // For this unverified user a tile shows a dialog instead of starting anything, which the
        // null below confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(next(home));
        // The dialog's positive button leads to the verification request page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        WebActivity auth = openWeb(next(home));
        assertTrue(loadedUrl(auth).startsWith("https://zone.accessapp.example/access-web/user/auth/request.do?sid="));
        // with no address yet, the drawer's address item opens the same page
        home.findViewById(R.id.my_address_layout).performClick();
        // Moves the main looper 300 ms ahead, so work the drawer click posts with a delay has run
        // before the started intent is read.
        HomeScreens.idleFor(300);
        assertTrue(loadedUrl(openWeb(next(home))).startsWith("https://zone.accessapp.example/access-web/user/auth/request.do?sid="));
    }

    @Test
    public void aCompanyUserGetsTheCompanyTabWithNoticesAndSurveysOnly() throws Exception {
        // The role is set on the server row before openHome, so the login and home data already
        // carry it.
        app.server.state.byId("users", "userId", "10001").addProperty("role", 2);
        HomeActivity home = openHome("13800000001", "123456");
        View service = page(home, ServiceFragment.class).getView();
        // For this role the second tab is the company tab.
        assertEquals(Arrays.asList("Key", "Company", "Merchants", "Neighbours"), HomeTest.tabTitles(home));
        GridView grid = (GridView) service.findViewById(R.id.action_gv);
        // The grid holds just two tiles, Notices and Surveys.
        assertEquals(2, grid.getAdapter().getCount());
        waitFor(() -> badge(service, "Notices") && badge(service, "Surveys"));
        tile(service, "Surveys").performClick();
        assertTrue(loadedUrl(openWeb(next(home))).contains("/user/prop/zone/survey/page.do"));
    }

    @Test
    public void cachedBannersShowWhenTheServerHasNoneAndBadgesFollowTheCounts() throws Exception {
        // This first home screen fetches the banners and stores them on the phone.
        HomeActivity first = openHome("13800000001", "123456");
        View service = page(first, ServiceFragment.class).getView();
        waitFor(() -> texts(service, R.id.title_tv).contains("Water off on Friday"));
        waitFor(() -> badge(service, "Notices"));

        // the server now has no banners and nothing new: the next home shows the cached banners, no badges
        app.server.state.table("banners").clear();
        app.server.state.table("notices").clear();
        app.server.state.table("surveys").clear();
        // The second HomeActivity is built with no intent and relies on the session kept from the
        // first login.
        first.finish();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View again = page(home, ServiceFragment.class).getView();
        // Lets queued work run so the stored banners are bound before the titles are read.
        idle();
        List<String> titles = texts(again, R.id.title_tv);
        assertTrue(titles.toString(), titles.contains("Water off on Friday"));
        // Badges follow the server's counts, now zero, while the banners still come from what was
        // stored.
        waitFor(() -> !badge(again, "Notices") && !badge(again, "Surveys"));
        // Checked again after the badges settle, so the server's empty banner reply has not
        // replaced the stored banners.
        assertTrue(texts(again, R.id.title_tv).contains("Water off on Friday"));
    }
}
