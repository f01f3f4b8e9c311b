/*
 * Exercises the used-trade screens against the test server: the list with its type and scope
 * spinners, the add form with its photo picker, an item's page with comments, stars, reports, chat
 * and dialing, and editing and closing from the owner's menu. Helpers read UsedTrade ids from the
 * list adapter, open an item by tapping its row after adding the header count, and change a
 * spinner then idle the main looper so its selection listener runs before the test waits. Each
 * test waits with Screens.await on adapter contents, a finishing activity or server rows, because
 * loading and saving happen asynchronously. Prices are typed in yuan and stored in fen, so each
 * stored value is 100 times the typed one.
 */
package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AddUsedTradeActivity;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.activity.UsedTradeListActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.community.Screens.await;
import static com.brivavik.cloudoor.community.Screens.host;
import static com.brivavik.cloudoor.community.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Used trade: the list by type and scope, adding an item with a photo, an item's page, editing and closing. */
@RunWith(CloudoorTestRunner.class)
public class UsedTradeTest {

    /**
     * A new rule per test; assertions read and a test may seed the stored tables through
     * server.state.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Collects socialIds of UsedTrade items only, in adapter order. Header rows the adapter also
     * reports are skipped, so index 0 here is the first item, not the first adapter position.
     */
    private static List<String> tradeIds(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof UsedTrade) {
                ids.add(((UsedTrade) adapter.getItem(i)).getSocialId());
            }
        }
        return ids;
    }

    /**
     * Starts the list from the host activity and returns the activity that open gives back for it.
     */
    private static Activity openList() throws Exception {
        Activity home = host();
        UsedTradeListActivity.start(home);
        return open(home);
    }

    /** Opens the item's page from the list, as a tap on its row does. */
    private static Activity openItem(String socialId) throws Exception {
        Activity trades = openList();
        final ListView list = (ListView) trades.findViewById(R.id.used_trade_lv);
        await(() -> tradeIds(list).contains(socialId));
        // Turns the id's index among items into an adapter position by adding the list's header
        // count. Without it, the tap would land on an earlier row.
        int position = list.getHeaderViewsCount() + tradeIds(list).indexOf(socialId);
        list.performItemClick(null, position, position);
        assertEquals(UsedTradeDetailActivity.class, nextScreen(trades));
        return open(trades);
    }

    private static void select(AppCompatSpinner spinner, int position) {
        // The selection listener runs from the main looper, so idling it delivers the change. The
        // reload is then requested before the caller starts to await.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any Comment's text equals content exactly. content must not be null, since equals
     * is called on it.
     */
    private static boolean hasComment(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Comment && content.equals(((Comment) item).getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listFiltersByTypeAndByScope() throws Exception {
        logIn("13800000002", "654321");
        Activity trades = openList();
        final ListView list = (ListView) trades.findViewById(R.id.used_trade_lv);
        // Same city, all types: both items, newest first.
        await(() -> tradeIds(list).size() == 2);
        assertEquals("905302", tradeIds(list).get(0));

        // Type position 1 leaves only 905301.
        select((AppCompatSpinner) trades.findViewById(R.id.type_sp), 1);
        await(() -> tradeIds(list).size() == 1);
        assertEquals("905301", tradeIds(list).get(0));

        // Wanted items of my community: the only one is in another community.
        select((AppCompatSpinner) trades.findViewById(R.id.type_sp), 2);
        // Two spinner changes, type 2 then scope 1. Waiting for the empty list and a shown
        // empty-state layout together means the test passes only once the filtered load has
        // finished, not while the list is merely cleared.
        select((AppCompatSpinner) trades.findViewById(R.id.scope_sp), 1);
        await(() -> tradeIds(list).isEmpty() && trades.findViewById(R.id.no_used_trade_info_default_layout).isShown());
    }

    @Test
    public void addAnItemToSellWithAPhotoAfterTheFormRefusesAShortTitle() throws Exception {
        logIn("13800000001", "123456");
        Activity trades = openList();
        final ListView list = (ListView) trades.findViewById(R.id.used_trade_lv);
        await(() -> tradeIds(list).size() == 2);
        // The publish button first asks what kind of item to add. pickItem(0) chooses the first
        // kind, which is stored below as usedTradeType 1.
        trades.findViewById(R.id.publish_used_trade_iv).performClick();
        Screens.pickItem(0);
        assertEquals(AddUsedTradeActivity.class, nextScreen(trades));
        Activity add = open(trades);
        // A new item offers my own number to be called on.
        assertEquals("13800000001", ((EditText) add.findViewById(R.id.photo_number_input)).getText().toString());

        ((EditText) add.findViewById(R.id.title_input)).setText("A");
        ((EditText) add.findViewById(R.id.price_now_input)).setText("300");
        add.findViewById(R.id.confirm_publish_tv).performClick();
        // A one-character title is refused with the title toast even though a price is filled in.
        // The toast is checked at once, before any photo is chosen.
        assertEquals(add.getString(R.string.title_illegal_toast), ShadowToast.getTextOfLatestToast());

        ((android.view.ViewGroup) add.findViewById(R.id.add_photo_layout)).getChildAt(0).performClick();
        Intent album = shadowOf(add).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getIntExtra("max", 0));
        ArrayList<String> picked = new ArrayList<>();
        // One 40x60 photo, so isTall later confirms the stored upload is this file.
        picked.add(Photos.write(add, "lamp.png", 40, 60));
        Intent result = new Intent();
        result.putExtra(AlbumActivity.EXTRA_ALBUM_LIST, picked);
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, result);

        ((EditText) add.findViewById(R.id.title_input)).setText("Desk lamp");
        ((EditText) add.findViewById(R.id.content_input)).setText("Warm light, works well");
        ((EditText) add.findViewById(R.id.price_org_input)).setText("800");
        // Tapping free shipping sets the freeShipping flag that is asserted true below.
        add.findViewById(R.id.free_shipping_tv).performClick();
        add.findViewById(R.id.confirm_publish_tv).performClick();
        await(add::isFinishing);

        // Traced values: price_now 300 becomes 30000 and price_org 800 becomes 80000.
        JsonObject item = Screens.rows(app, "usedTrades", "title", "Desk lamp").get(0);
        assertEquals(1, item.get("usedTradeType").getAsInt());
        // Prices go in yuan and are kept in fen.
        assertEquals(30000, item.get("priceNow").getAsInt());
        assertEquals(80000, item.get("priceOrg").getAsInt());
        assertTrue(item.get("freeShipping").getAsBoolean());
        assertEquals("13800000001", item.get("contactNo").getAsString());
        assertEquals(1, item.getAsJsonArray("photoUrls").size());
        assertTrue(Photos.isTall(app, item.getAsJsonArray("photoUrls").get(0).getAsString()));
        // The list reloads with the new item first.
        await(() -> tradeIds(list).size() == 3);
        assertEquals(item.get("socialId").getAsString(), tradeIds(list).get(0));
    }

    @Test
    public void onSomeoneElsesItemICommentStarReportAndContactTheSeller() throws Exception {
        logIn("13800000001", "123456");
        Activity detail = openItem("905301");
        assertEquals("Child's bicycle", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        // Looking at someone else's item counts a visit.
        await(() -> app.server.state.byId("usedTrades", "socialId", "905301").get("visitCnt").getAsInt() == 4);

        // comment_layout has to be tapped before the input is filled and sent. The sent comment
        // then shows up in comment_lv.
        detail.findViewById(R.id.comment_layout).performClick();
        ((EditText) detail.findViewById(R.id.comment_input)).setText("Is it still available?");
        detail.findViewById(R.id.send_comment_tv).performClick();
        final ListView comments = (ListView) detail.findViewById(R.id.comment_lv);
        await(() -> hasComment(comments, "Is it still available?"));

        final TextView star = (TextView) detail.findViewById(R.id.star_tv);
        detail.findViewById(R.id.star_layout).performClick();
        // Starring shows on screen as star_tv being selected, and the server then holds exactly
        // one stars row for the item.
        await(star::isSelected);
        assertEquals(1, Screens.rows(app, "stars", "socialId", "905301").size());

        shadowOf(detail).clickMenuItem(R.id.tip_off);
        // Here the second reason, index 1, is picked, so the stored tipoff content must equal
        // report_array[1].
        Screens.pickItem(1);
        Screens.positive();
        await(() -> !Screens.rows(app, "tipoffs", "socialId", "905301").isEmpty());
        String[] reasons = detail.getResources().getStringArray(R.array.report_array);
        assertEquals(reasons[1], Screens.rows(app, "tipoffs", "socialId", "905301").get(0).get("content").getAsString());

        detail.findViewById(R.id.chat_tv).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat extras are checked only by searching the Bundle's toString for the seller's id,
        // so the key that carries it is not pinned.
        assertTrue(chat.getExtras().toString().contains("10002"));

        // A phone app is there to dial with.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        dialer.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        dialer.activityInfo.applicationInfo.packageName = "com.example.dialer";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:13800000002")), dialer);
        detail.findViewById(R.id.phone_layout).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void editMyItemThenCloseIt() throws Exception {
        logIn("13800000002", "654321");
        Activity detail = openItem("905301");
        // No chat with oneself.
        assertFalse(detail.findViewById(R.id.chat_tv).isShown());

        shadowOf(detail).clickMenuItem(R.id.edit);
        assertEquals(AddUsedTradeActivity.class, nextScreen(detail));
        Activity edit = open(detail);
        EditText title = (EditText) edit.findViewById(R.id.title_input);
        assertEquals("Child's bicycle", title.getText().toString());
        // The edit form is filled in yuan from the stored fen values: 15000 shows as 150 and 40000
        // as 400.
        assertEquals("150", ((EditText) edit.findViewById(R.id.price_now_input)).getText().toString());
        assertEquals("400", ((EditText) edit.findViewById(R.id.price_org_input)).getText().toString());
        title.setText("Blue bicycle");
        ((EditText) edit.findViewById(R.id.price_now_input)).setText("120");
        edit.findViewById(R.id.confirm_publish_tv).performClick();
        // Only the title and current price change: "120" is stored as 12000, priceOrg stays 40000
        // and enable stays true, so saving an edit does not close the item.
        await(edit::isFinishing);
        JsonObject item = app.server.state.byId("usedTrades", "socialId", "905301");
        assertEquals("Blue bicycle", item.get("title").getAsString());
        assertEquals(12000, item.get("priceNow").getAsInt());
        assertEquals(40000, item.get("priceOrg").getAsInt());
        assertTrue(item.get("enable").getAsBoolean());
        // The item's page shows the edit.
        final TextView shownTitle = (TextView) detail.findViewById(R.id.title_tv);
        // The item's page refreshes its title once the edit screen has finished.
        await(() -> "Blue bicycle".equals(shownTitle.getText().toString()));

        // The update menu item closes the item and finishes the page. enable becomes false while
        // the title and price keep their edited values.
        shadowOf(detail).clickMenuItem(R.id.update);
        await(detail::isFinishing);
        assertFalse(app.server.state.byId("usedTrades", "socialId", "905301").get("enable").getAsBoolean());
        assertEquals("Blue bicycle", app.server.state.byId("usedTrades", "socialId", "905301").get("title").getAsString());
        assertEquals(12000, app.server.state.byId("usedTrades", "socialId", "905301").get("priceNow").getAsInt());
    }

    @Test
    public void anAccountWithoutIdentitySeesTheDefaultCitysItemsAndIsSentToAuthenticateBeforeAdding() throws Exception {
        // Seeds a deep copy of 905302 under a new id and cityId 430100 before logging in, so the
        // list's first load can see it. The deep copy leaves the original row unchanged.
        JsonObject changsha = app.server.state.byId("usedTrades", "socialId", "905302").deepCopy();
        changsha.addProperty("socialId", "905399");
        changsha.addProperty("cityId", "430100");
        changsha.addProperty("title", "Rice cooker");
        app.server.state.table("usedTrades").add(changsha);
        logIn("13800000003", "abcdef");
        Activity trades = openList();
        final ListView list = (ListView) trades.findViewById(R.id.used_trade_lv);
        // Only the copy with cityId 430100 is listed, not the two seeded items the other accounts
        // see.
        await(() -> tradeIds(list).size() == 1);
        assertEquals("905399", tradeIds(list).get(0));

        // Without identity, publishing opens a dialog whose message is
        // identity_auth_dialog_content. Confirming it starts WebActivity instead of the add form.
        trades.findViewById(R.id.publish_used_trade_iv).performClick();
        assertEquals(trades.getString(R.string.identity_auth_dialog_content),
                ((TextView) Screens.latestDialog().findViewById(android.R.id.message)).getText().toString());
        Screens.positive();
        assertEquals(com.brivavik.cloudoor.activity.WebActivity.class, nextScreen(trades));
    }
}
