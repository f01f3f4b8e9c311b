/*
 * Tests of the home screen, reached through a real log-in against the back end that the
 * AppTestSupport rule runs. Each test first seeds or edits that server's state, or installs a
 * handler that throws an ApiError, and then logs in and opens home through HomeScreens. Much of
 * home's loading runs in the background. So the tests poll with waitFor until the results land in
 * AccountDao, MyKeyDao, the push tags, the server rows or the latest toast. Drawer actions are
 * delayed, so the drawer tests advance the main looper with settle and idleFor before they look
 * for started screens.
 */
package com.brivavik.cloudoor.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import com.brivavik.cloudoor.activity.AttendanceRecordActivity;
import com.brivavik.cloudoor.activity.CollectionActivity;
import com.brivavik.cloudoor.activity.EditInformationActivity;
import com.brivavik.cloudoor.activity.HelpAndFeedbackActivity;
import com.brivavik.cloudoor.activity.MyAddressActivity;
import com.brivavik.cloudoor.activity.OrderActivity;
import com.brivavik.cloudoor.activity.PublishActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.stub.server.BackendServer;
import com.brivavik.cloudoor.stub.server.ErrorCode;
import com.brivavik.cloudoor.util.ErrorMessages;
import org.robolectric.shadows.ShadowToast;
import java.util.LinkedHashMap;
import java.util.Map;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.core.bluetooth.service.CloudoorBleScanService;
import com.brivavik.cloudoor.core.wifi.service.CloudoorWifiScanService;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.fragment.LifeFragment;
import com.brivavik.cloudoor.fragment.NeighbourhoodFragment;
import com.brivavik.cloudoor.fragment.ServiceFragment;
import com.brivavik.cloudoor.fragment.WifiStateFragment;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.home.HomeScreens.idle;
import static com.brivavik.cloudoor.home.HomeScreens.openHome;
import static com.brivavik.cloudoor.home.HomeScreens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home: the drawer and the four tabs, and what opening it loads. */
@RunWith(CloudoorTestRunner.class)
public class HomeTest {

    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own rule
     * and its own app.server, whose tables and handlers it may change before logging in.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Runs the drawer's slide to its end, frame by frame, as drawing the screen would. */
    static void settle(DrawerLayout drawer) {
        // Twenty rounds of 50 ms give a full second of looper time. computeScroll is the call a
        // draw pass would make to move the drawer on, and nothing draws under Robolectric, so
        // without it the drawer would never reach open or closed.
        for (int i = 0; i < 20; i++) {
            HomeScreens.idleFor(50);
            drawer.computeScroll();
        }
    }

    static List<String> tabTitles(HomeActivity home) {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's title is read from its custom view; a tab built without one would make
            // getCustomView return null and fail here.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title_tv)).getText().toString());
        }
        return titles;
    }

    @Test
    public void homeLoadsProfileKeysZonesRedPacketsAndTagsAndSignsInToChat() throws Exception {
        // The car row is taken before log-in and kept as a live object. Its status is set to "1"
        // so that the later wait for "0" proves it was home that changed it.
        final JsonObject car = app.server.state.where("cars", "userId", "10001").get(0);
        car.addProperty("carPosStatus", "1");
        // Log-in and opening home are split so that the nickname can change on the server in
        // between; only home's own profile request can then bring it.
        Activity login = HomeScreens.logIn("13800000001", "123456");
        // changed on the server after log-in: home's profile request brings it
        app.server.state.byId("users", "userId", "10001").addProperty("nickname", "Zhang Wei Jr");
        HomeActivity home = HomeScreens.openHome(login);

        TextView redPackets = (TextView) home.findViewById(R.id.red_packet_count_tv);
        // The badge only becomes visible once the red packets have loaded; the seeded data gives
        // three.
        waitFor(() -> redPackets.getVisibility() == View.VISIBLE);
        assertEquals("3", redPackets.getText().toString());
        waitFor(() -> EMChatManager.getInstance().isConnected());
        // Two households are seeded for this user, and the next lines check they are stored in the
        // server's order, 30001 then 30002.
        waitFor(() -> AccountDao.getInstance().getCurrentAccount().myZoneUsers.size() == 2);
        List<String> households = new ArrayList<String>();
        for (ZoneUser zoneUser : AccountDao.getInstance().getCurrentAccount().myZoneUsers) {
            households.add(zoneUser.getZoneUserId());
        }
        assertEquals(Arrays.asList("30001", "30002"), households);
        waitFor(() -> AccountDao.getInstance().getCurrentAccount().l1Zones.size() == 2);
        assertEquals("Sunshine Garden", AccountDao.getInstance().getCurrentAccount().l1Zones.get(0).getL1ZoneName());
        waitFor(() -> new MyKeyDao(RuntimeEnvironment.getApplication()).countKeys() > 0);
        // the car gate key came with the keys: home tells the server my car is outside
        waitFor(() -> "0".equals(car.get("carPosStatus").getAsString()));
        // pushTags copies the tag set in its iteration order, so this checks both the zone names
        // and their order.
        waitFor(() -> HomeScreens.pushTags().size() == 2);
        assertEquals(Arrays.asList("Sunshine Garden", "Seaview Court"), new ArrayList<String>(HomeScreens.pushTags()));
        waitFor(() -> "Zhang Wei Jr".equals(AccountDao.getInstance().getCurrentAccount().nickname));

        // the four tabs, in order, and the drawer's header
        assertEquals(Arrays.asList("Key", "Property", "Merchants", "Neighbours"), tabTitles(home));
        // page throws an AssertionError when no child fragment of that class exists, so these four
        // calls are themselves the checks that each tab's page is there.
        page(home, WifiStateFragment.class);
        page(home, ServiceFragment.class);
        page(home, LifeFragment.class);
        page(home, NeighbourhoodFragment.class);
        // The drawer header shows the name of the first zone, the same one checked in l1Zones
        // above.
        assertEquals("Sunshine Garden", ((TextView) home.findViewById(R.id.my_address_tv)).getText().toString());

        // door scanning is up: its scan service started, its connection service bound
        Application application = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<String>();
        // getNextStartedService removes each intent it returns, so this loop empties the queue of
        // started services and records every class name.
        for (Intent service; (service = shadowOf(application).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // Either scan service is enough, since the test does not fix which one home starts.
        assertTrue(started.toString(), started.contains(CloudoorWifiScanService.class.getName()) || started.contains(CloudoorBleScanService.class.getName()));
        // The binding is recorded because openHome registered a binder for both connection
        // services beforehand.
        assertFalse(shadowOf(application).getBoundServiceConnections().isEmpty());

        // switching tabs (door scanning pauses and resumes) keeps home up
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // Moving to the last tab and back, and idling after each move, runs whatever the page
        // changes post on the main looper.
        pager.setCurrentItem(3);
        idle();
        pager.setCurrentItem(0);
        idle();
        assertFalse(home.isFinishing());
    }

    @Test
    public void myZonesIncludeATemporaryAuthorizationInTheLoginTheProfileAndTheZoneAnswers() throws Exception {
        JsonObject auth = new JsonObject();
        auth.addProperty("userId", "10001");
        auth.addProperty("l1ZoneId", "20003");
        app.server.state.table("tempAuths").add(auth);
        Activity login = HomeScreens.logIn("13800000001", "123456");
        assertEquals(Arrays.asList("20001", "20002", "20003"), zoneIds());
        app.server.state.byId("users", "userId", "10001").addProperty("nickname", "Zhang Wei Jr");
        openHome(login);
        // Three tags, one per zone, show that the zone answer kept the temporary zone. Waiting for
        // the new nickname makes sure the profile answer has also arrived before the final check,
        // so neither answer can have dropped 20003.
        waitFor(() -> HomeScreens.pushTags().size() == 3);
        waitFor(() -> "Zhang Wei Jr".equals(AccountDao.getInstance().getCurrentAccount().nickname));
        assertEquals(Arrays.asList("20001", "20002", "20003"), zoneIds());
    }

    private static List<String> zoneIds() {
        List<String> ids = new ArrayList<String>();
        // The ids are kept in the order the account stores its zones, so the comparisons also
        // check order.
        for (L1ZoneInfo zone : AccountDao.getInstance().getCurrentAccount().l1Zones) {
            ids.add(zone.getL1ZoneId());
        }
        return ids;
    }

    @Test
    public void theDrawerOpensBackClosesItAndEachItemOpensItsScreen() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.drawer_btn).performClick();
        settle(drawer);
        // isDrawerOpen only holds once the slide has ended, so this also checks that settle ran it
        // through.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // back closes the open drawer, and home stays
        home.onBackPressed();
        settle(drawer);
        // isDrawerVisible is false only when the drawer is fully closed, not while it is still
        // sliding out.
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertFalse(home.isFinishing());

        // A LinkedHashMap keeps the items in insertion order, so they are clicked in a fixed
        // order.
        Map<Integer, Class<?>> items = new LinkedHashMap<Integer, Class<?>>();
        items.put(R.id.edit_tv, EditInformationActivity.class);
        items.put(R.id.message_layout, RecentChatListActivity.class);
        items.put(R.id.my_address_layout, MyAddressActivity.class);
        items.put(R.id.my_publish_tv, PublishActivity.class);
        items.put(R.id.my_order_tv, OrderActivity.class);
        items.put(R.id.my_collection_tv, CollectionActivity.class);
        items.put(R.id.attendance_record_tv, AttendanceRecordActivity.class);
        items.put(R.id.feedback_tv, HelpAndFeedbackActivity.class);
        items.put(R.id.setting_tv, SettingsActivity.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            home.findViewById(item.getKey()).performClick();
            // Nothing is started straight after the click, which shows the start is delayed. The
            // 300 ms idle then covers the delay, and next takes the intent off the queue, so each
            // item begins with an empty queue.
            assertNull(HomeScreens.next(home));
            HomeScreens.idleFor(300);
            Intent started = HomeScreens.next(home);
            assertEquals(item.getValue().getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aFailureLoadingRedPacketsShowsTheServersTextAndNoBadge() throws Exception {
        // The red-packets request fails with UNKNOWN, so home should toast that code's message and
        // leave the badge INVISIBLE, not showing a count.
        app.server.handle("/user/activity/rp/getAvailableRedPackets.do", call -> {
            throw new BackendServer.ApiError(ErrorCode.UNKNOWN);
        });
        HomeActivity home = openHome("13800000001", "123456");
        waitFor(() -> ErrorMessages.getErrorMessage(ErrorCode.UNKNOWN).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.red_packet_count_tv).getVisibility());
    }

    @Test
    public void aFailureSettingMyCarOutsideShowsTheServersText() throws Exception {
        // a car gate of one door (in and out): one car gate key, one request
        com.google.gson.JsonArray gate = new com.google.gson.JsonArray();
        gate.add("40004");
        app.server.state.byId("keys", "keyId", "50002").add("doorIds", gate);
        // Setting the car's position fails with BAD_PARAMS; the test passes once that code's
        // message is the latest toast.
        app.server.handle("/user/api/car/updatePosStatus.do", call -> {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        });
        openHome("13800000001", "123456");
        waitFor(() -> ErrorMessages.getErrorMessage(ErrorCode.BAD_PARAMS).equals(ShadowToast.getTextOfLatestToast()));
    }
}
