/*
 * Robolectric tests of the merchant advert screen against the fake server from AppTestSupport,
 * logged in before each test as user 10001. Each test reads an advert row from the server, maps it
 * with Gson, and also saves it as the only advert in the home cache stored under
 * "merchant_advert", so the screen's changes to that cache can be checked. The screen is started
 * from a host activity and followed to the launched MerchantActivity. Taps on it are then checked
 * on screen, in server tables counted for this user, and in the local collection store.
 */
package com.brivavik.cloudoor.merchant;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.activity.MerchantDetailsActivity;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.database.dao.MerchantAdvertStore;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.util.HomeData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.merchant.Screens.follow;
import static com.brivavik.cloudoor.merchant.Screens.host;
import static com.brivavik.cloudoor.merchant.Screens.layOut;
import static com.brivavik.cloudoor.merchant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A merchant advert: thumb, comment, collect, call, and the merchant's details. */
@RunWith(CloudoorTestRunner.class)
public class MerchantAdvertTest {

    /**
     * Holds the fake server whose tables the tests seed from and count.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Before
    public void logInAsZhangWei() throws Exception {
        // These credentials log in the seeded user whose userId "10001" rows() filters on.
        logIn("13800000001", "123456");
    }

    /** The advert as the server sends it, and the home cache the Life tab keeps of its adverts. */
    private MerchantAdvert advert(String advertId) {
        // byId returns the advert's JSON row, and Gson maps its fields onto MerchantAdvert.
        MerchantAdvert advert = new Gson().fromJson(app.server.state.byId("adverts", "advertId", advertId), MerchantAdvert.class);
        // The advert is the only item of the second list, read back later with
        // getBannerData().get(0); the other two lists are empty.
        FilePersistence.saveObject(new HomeData(new ArrayList<Merchant>(), Collections.singletonList(advert),
                new ArrayList<MerchantAdvert>()), HomeData.class, "merchant_advert");
        return advert;
    }

    private Activity openAdvert(MerchantAdvert advert) throws Exception {
        Activity host = host();
        MerchantActivity.start(host, advert);
        // The MerchantActivity that the start call launched from the host.
        final Activity screen = follow(host, MerchantActivity.class);
        // Lays out the whole window so the RecyclerView creates its rows before they are read.
        layOut(screen.getWindow().getDecorView());
        return screen;
    }

    private int rows(String table, String field, String id) {
        // Counts rows whose field equals id and whose userId is "10001"; rows of other users are
        // not counted.
        int n = 0;
        for (JsonObject row : app.server.state.table(table)) {
            if (id.equals(row.get(field).getAsString()) && "10001".equals(row.get("userId").getAsString())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void openAnAdvertThumbCommentCollectAndCall() throws Exception {
        // Advert 71001 starts with 12 thumbs and one comment from another user.
        final Activity screen = openAdvert(advert("71001"));
        waitFor(() -> "Corner Cafe".equals(text(screen, R.id.merchant_name_tv)));
        assertEquals("Two coffees for one", text(screen, R.id.commodity_name_tv));
        assertEquals("12", text(screen, R.id.thumb_tv));

        // thumb: once the thumb state has come, a tap counts one more, here and on the server
        waitFor(() -> {
            // Taps before the advert's thumb state has arrived change nothing, so the tap is
            // repeated until the count moves, which stops after the first tap that counts.
            screen.findViewById(R.id.thumb_layout).performClick();
            return !"12".equals(text(screen, R.id.thumb_tv));
        });
        assertEquals("13", text(screen, R.id.thumb_tv));
        waitFor(() -> rows("advertThumbs", "advertId", "71001") == 1);
        // The server's count has gone from 12 to 13.
        assertEquals(13, app.server.state.byId("adverts", "advertId", "71001").get("thumbCnt").getAsInt());
        // The stored home cache now holds the new count for the advert too.
        HomeData cache = (HomeData) FilePersistence.loadObject(HomeData.class, "merchant_advert");
        assertEquals(13, cache.getBannerData().get(0).getThumbCnt());

        // comment: open the input bar, type, send; it shows at once and reaches the server
        screen.findViewById(R.id.commodity_layout).performClick();
        ((EditText) screen.findViewById(R.id.commodity_et)).setText("Lovely flat white");
        // The comment is shown in the list at once, then the test waits for the server's row.
        screen.findViewById(R.id.commodity_send_tv).performClick();
        waitFor(() -> rows("advertComments", "advertId", "71001") == 1);
        RecyclerView comments = (RecyclerView) screen.findViewById(R.id.listView);
        // the advert's details are the list's first row, the comments follow, the new one first
        assertEquals("Lovely flat white", text(Screens.row(comments, 1), R.id.advert_comment_tv));
        // The new comment carries the logged-in user's name.
        assertEquals("Zhang Wei", text(Screens.row(comments, 1), R.id.user_name_tv));
        assertEquals("Is the offer on at weekends?", text(Screens.row(comments, 2), R.id.advert_comment_tv));

        // collect: kept on the phone and told to the server; the button can't be pressed again
        screen.findViewById(R.id.immediate_collection_btn).performClick();
        // The collection is in the local store at once, before the server has its row.
        assertTrue(MerchantAdvertStore.getInstance().hasAdvert("71001"));
        assertFalse(screen.findViewById(R.id.immediate_collection_btn).isEnabled());
        waitFor(() -> rows("advertFavorites", "advertId", "71001") == 1);

        // call: the dialer, with the merchant's number
        screen.findViewById(R.id.call_tv).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The action is DIAL, so the dialer opens with the number and nothing is called.
        assertEquals("tel:075526100001", dial.getDataString());
    }

    @Test
    public void theMerchantsOtherAdvertAndItsDetailsWithAllItsAdverts() throws Exception {
        final Activity screen = openAdvert(advert("71001"));
        waitFor(() -> "Corner Cafe".equals(text(screen, R.id.merchant_name_tv)));
        // one other advert of the merchant is offered under this one, and opens
        final ViewGroup others = (ViewGroup) screen.findViewById(R.id.merchant_other_layout);
        // (under the section's label)
        waitFor(() -> others.getChildCount() == 2);
        assertEquals("Cake of the week", text(others.getChildAt(1), R.id.merchant_name_tv));
        others.getChildAt(1).performClick();
        // Tapping it opens a new MerchantActivity for that advert.
        assertEquals("Cake of the week", text(follow(screen, MerchantActivity.class), R.id.commodity_name_tv));

        screen.findViewById(R.id.merchant_info_layout).performClick();
        final Activity details = follow(screen, MerchantDetailsActivity.class);
        final RecyclerView list = (RecyclerView) details.findViewById(R.id.listView);
        // Polls until the merchant's adverts have reached the list.
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        assertEquals("Shop 3, Sunshine Garden Plaza", text(details, R.id.merchant_address_tv));
        // the three adverts of Corner Cafe, newest first; the summer one has ended and says so
        // (the merchant's header is the list's first row)
        assertEquals("Cake of the week", text(Screens.row(list, 1), R.id.merchant_name_tv));
        assertEquals("Two coffees for one", text(Screens.row(list, 2), R.id.merchant_name_tv));
        assertEquals("Summer iced tea", text(Screens.row(list, 3), R.id.merchant_name_tv));
        // The ended advert shows its state label; the current one hides it.
        assertEquals(View.VISIBLE, Screens.row(list, 3).findViewById(R.id.state_tv).getVisibility());
        assertEquals(View.GONE, Screens.row(list, 1).findViewById(R.id.state_tv).getVisibility());

        details.findViewById(R.id.call_tv).performClick();
        assertEquals("tel:075526100001", shadowOf(details).getNextStartedActivity().getDataString());

        // Tapping an advert row opens that advert.
        Screens.row(list, 1).performClick();
        Activity other = follow(details, MerchantActivity.class);
        assertEquals("Cake of the week", text(other, R.id.commodity_name_tv));
    }

    @Test
    public void thumbTwiceTakesItBackAndAnEmptyCommentIsNotSent() throws Exception {
        // Advert 71004 starts with 7 thumbs.
        final Activity screen = openAdvert(advert("71004"));
        waitFor(() -> "Green Grocer".equals(text(screen, R.id.merchant_name_tv)));
        waitFor(() -> {
            screen.findViewById(R.id.thumb_layout).performClick();
            return !"7".equals(text(screen, R.id.thumb_tv));
        });
        waitFor(() -> rows("advertThumbs", "advertId", "71004") == 1);
        // A second tap, after the server has the first thumb, takes it back here at once.
        screen.findViewById(R.id.thumb_layout).performClick();
        assertEquals("7", text(screen, R.id.thumb_tv));
        waitFor(() -> rows("advertThumbs", "advertId", "71004") == 0);
        // The server's count is back to 7 and the thumb row is gone.
        assertEquals(7, app.server.state.byId("adverts", "advertId", "71004").get("thumbCnt").getAsInt());

        screen.findViewById(R.id.commodity_layout).performClick();
        // Sending with an empty input shows the not_comment toast and sends nothing.
        screen.findViewById(R.id.commodity_send_tv).performClick();
        assertEquals(screen.getString(R.string.not_comment), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor(() -> true);
        // No comment row exists for this advert, from any user.
        assertEquals(0, app.server.state.where("advertComments", "advertId", "71004").size());
    }

    @Test
    public void aMerchantTheServerDoesNotKnowShowsItsMessage() throws Exception {
        MerchantAdvert advert = advert("71005");
        // Only the local copy gets the merchant id 79999, which the server has no merchant for.
        advert.setMerchantId("79999");
        final Activity screen = openAdvert(advert);
        // The server's message for the unknown merchant is shown as a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // without the merchant the call and details do nothing
        screen.findViewById(R.id.call_tv).performClick();
        screen.findViewById(R.id.merchant_info_layout).performClick();
        // Neither tap started any screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anAdvertFoundByABeaconSaysHowNearAndACollectedOneStaysCollected() throws Exception {
        MerchantAdvert advert = advert("71002");
        Activity host = host();
        // Started with a beacon reading, the screen shows how near the advert is.
        MerchantActivity.start(host, advert, new IBeacon2("00:11:22:33:44:55", -70, System.currentTimeMillis(),
                "fda50693-a4e2-4fb1-afcf-c6eb07647825", 10001, 5.0));
        final Activity screen = follow(host, MerchantActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.location_layout).getVisibility());
        assertEquals("Within 10 metres", text(screen, R.id.location_tv));
        final ViewGroup others = (ViewGroup) screen.findViewById(R.id.merchant_other_layout);
        waitFor(() -> others.getChildCount() == 2);
        // For this advert the other one offered is advert 71001.
        assertEquals("Two coffees for one", text(others.getChildAt(1), R.id.merchant_name_tv));

        // Collects here, then the same advert is opened again without a beacon.
        screen.findViewById(R.id.immediate_collection_btn).performClick();
        Activity again = openAdvert(advert);
        assertEquals(View.GONE, again.findViewById(R.id.location_layout).getVisibility());
        // The collection stays in the store, so the new screen's button is disabled and labelled
        // as collected.
        assertFalse(again.findViewById(R.id.immediate_collection_btn).isEnabled());
        assertEquals(again.getString(R.string.get_collection), text(again, R.id.immediate_collection_btn));
    }
}
