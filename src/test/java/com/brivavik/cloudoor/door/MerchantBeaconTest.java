/*
 * Drives the merchant iBeacon flow on a simulated phone. nearTheCafe logs in with BLE, starts the
 * scan service, closes the home screen and keeps feeding one beacon advertisement until
 * notification 1 is posted. Tests then open BeaconShakeActivity from that notification's saved
 * intent, or the nearby list directly, and check what it shows against the server's adverts and
 * merchants. The shake tests advance the main looper 1.1 s after each shake so a result can
 * appear, and iBeacon builds the raw bytes the scan result carries.
 */
package com.brivavik.cloudoor.door;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.BeaconNearbyMerchantListActivity;
import com.brivavik.cloudoor.activity.BeaconShakeActivity;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.core.bluetooth.service.CloudoorBleScanService;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A merchant's iBeacon nearby: the notification, shaking for an advert, the nearby merchant list. */
@RunWith(CloudoorTestRunner.class)
public class MerchantBeaconTest {

    /**
     * One test edits this server's tables before calling nearTheCafe, so seed changes must come
     * before the scan starts.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private final DoorDevices phone = new DoorDevices();

    /**
     * Advert titles of the cafe in the seed; a shake may show any one of them, so tests check
     * membership, not a single title.
     */
    private static final List<String> CAFE_ADVERTS = Arrays.asList("Two coffees for one", "Cake of the week",
            "Summer iced tea");

    /** The Corner Cafe's iBeacon (seed: uuid fda50693-…, major 10001) is heard until the app notifies. */
    private NotificationManager nearTheCafe() throws Exception {
        // the phone can play the app's shake sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + phone.application.getPackageName()
                + "/" + R.raw.shaking), new ShadowMediaPlayer.MediaInfo(800, 0));
        phone.withBle().logInHome("13800000001");
        phone.startService(CloudoorBleScanService.class);
        // the user leaves the app; the scan service goes on listening
        phone.homeController.pause().stop().destroy();
        final NotificationManager notifications = (NotificationManager) phone.application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each poll re-sends the advertisement at -65 dBm and advances the main looper ten
        // seconds, so work the service posts with a delay runs before the notification is checked.
        waitFor(() -> {
            phone.scanResult("12:34:56:78:9A:BC", iBeacon("fda50693a4e24fb1afcfc6eb07647825", 10001), -65);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return shadowOf(notifications).getNotification(1) != null;
        });
        return notifications;
    }

    @Test
    public void aMerchantBeaconNotifiesAndShakingShowsOneOfItsAdvertsThatOpensTheMerchant() throws Exception {
        NotificationManager notifications = nearTheCafe();
        // The content intent is unwrapped to the Intent it would fire, and the shake screen is
        // built from that very intent so it gets the same extras.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(BeaconShakeActivity.class.getName(), tapped.getComponent().getClassName());
        Activity shakeScreen = Robolectric.buildActivity(BeaconShakeActivity.class, tapped).setup().get();

        phone.shake();
        // Advances the main looper 1.1 s so the result, shown after a delay, is in place before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View result = shakeScreen.findViewById(R.id.shake_result_detail_layout);
        assertEquals(View.VISIBLE, result.getVisibility());
        String title = ((TextView) shakeScreen.findViewById(R.id.shake_result_detail_content_text_title_tv))
                .getText().toString();
        assertTrue(title, CAFE_ADVERTS.contains(title));

        // Tapping the shown result must open the merchant behind the advert.
        result.performClick();
        waitFor(() -> nextScreen(shakeScreen) != null);
        assertEquals(MerchantActivity.class, nextScreen(shakeScreen));
    }

    @Test
    public void eachShakeShowsItsOwnAdvertsPriceAndDistanceAndLeavingBeforeTheResultIsSafe() throws Exception {
        // the cake is offered by a merchant with the cafe's beacon whom the server doesn't list
        app.server.state.byId("adverts", "advertId", "71002").addProperty("merchantId", "79999");
        // A deep copy of the first beacon with merchant 79999 makes the same beacon match that
        // merchant too, leaving the original row as it was.
        JsonObject beacon = app.server.state.table("ibeacons").get(0).deepCopy();
        beacon.addProperty("merchantId", "79999");
        app.server.state.table("ibeacons").add(beacon);
        NotificationManager notifications = nearTheCafe();
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        // The controller is kept so the screen can be torn down mid-shake at the end.
        ActivityController<BeaconShakeActivity> controller = Robolectric.buildActivity(BeaconShakeActivity.class, tapped).setup();
        Activity shakeScreen = controller.get();

        // shaken until the cake follows a priced advert: it shows no price and no distance of its own
        boolean priced = false;
        // At most 40 shakes, each after 1.1 s of real time and 1.1 s of looper time; priced says
        // whether the last shake showed another advert, so the checks run only when the cake
        // follows one.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(1100);
            phone.shake();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            String title = text(shakeScreen, R.id.shake_result_detail_content_text_title_tv);
            if ("Cake of the week".equals(title) && priced) {
                assertTrue(shakeScreen.findViewById(R.id.shake_result_detail_content_text_new_price_tv).getVisibility() != View.VISIBLE);
                assertTrue(shakeScreen.findViewById(R.id.shake_result_detail_content_text_old_price_tv).getVisibility() != View.VISIBLE);
                assertEquals(shakeScreen.getString(R.string.in_30_metres), text(shakeScreen, R.id.beacon_shoe_distance_tv));
                break;
            }
            priced = !"Cake of the week".equals(title);
        }
        // Fails only if the loop ran out on some other advert; a last shake that showed the cake
        // after the cake passes without the price checks.
        assertEquals("Cake of the week", text(shakeScreen, R.id.shake_result_detail_content_text_title_tv));

        // the user shakes and leaves at once
        Thread.sleep(1100);
        // The shake is sent without running its result, the screen is destroyed, and then the
        // pending work runs; the test passes if no exception escapes.
        phone.shakeWithoutIdling();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theNearbyListShowsTheBeaconsMerchantAndOpensIt() throws Exception {
        nearTheCafe();
        // The nearby list is built right after the beacon was heard and its count is checked with
        // no wait.
        Activity nearby = Robolectric.buildActivity(BeaconNearbyMerchantListActivity.class).setup().get();
        final ListView list = (ListView) nearby.findViewById(R.id.listView);
        assertTrue(list.getAdapter().getCount() > 0);
        View first = list.getAdapter().getView(0, null, list);
        // A row may show the merchant's name or one of its advert titles, so either is accepted.
        assertTrue(DoorOpenTest.findByText(first, "Corner Cafe") != null
                || CAFE_ADVERTS.stream().anyMatch(t -> DoorOpenTest.findByText(first, t) != null));
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        waitFor(() -> nextScreen(nearby) != null);
        assertEquals(MerchantActivity.class, nextScreen(nearby));
    }

    /** An iBeacon advertisement: Apple's prefix, the UUID, major, minor 1, tx power -59. */
    static byte[] iBeacon(String uuidHex, int major) {
        // 30 bytes: the fixed 9-byte head, 16 UUID bytes at 9 to 24, major at 25 and 26, minor at
        // 27 and 28, tx power at 29.
        byte[] record = new byte[30];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // Each pair of hex characters becomes one byte, so uuidHex needs 32 characters; a shorter
        // one throws StringIndexOutOfBoundsException.
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(uuidHex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major is big-endian: 10001 gives 39 (10001 >> 8) at 25 and 17, the low byte the cast
        // keeps, at 26.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = 0;
        record[28] = 1;
        record[29] = (byte) -59;
        return record;
    }
}
