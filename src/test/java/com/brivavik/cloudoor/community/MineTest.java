/*
 * Robolectric tests of the signed-in user's friend list, collection and publications screens. Each
 * test first writes rows into the server's state tables (friend pairs, stars, favorites), then
 * logs in and launches a screen from a plain host activity. It waits for the list to fill and
 * drives taps and long presses. The checks then read the server tables, the local DAOs and the
 * next started activity. Rows are found by laying out the RecyclerView and searching its views for
 * exact text, and friends are found by scanning the ListView adapter for a nickname.
 */
package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.CollectionActivity;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.FriendListActivity;
import com.brivavik.cloudoor.activity.PublishActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.database.dao.CollectionDao;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.layOut;
import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.community.Screens.await;
import static com.brivavik.cloudoor.community.Screens.host;
import static com.brivavik.cloudoor.community.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What is mine: my friends, my collection, my publications. */
@RunWith(CloudoorTestRunner.class)
public class MineTest {

    /**
     * The rule supplies app.server, whose state tables the seeding helpers write to and the
     * assertions read back.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * A RecyclerView only creates child views for rows that fit, so it is given 480 by 3000 pixels
     * to make every row of these short lists searchable.
     */
    private static RecyclerView laidOut(Activity screen) {
        return layOut((RecyclerView) screen.findViewById(R.id.recycler_view), 480, 3000);
    }

    /** The row of the screen's list that shows the text, or null. */
    private static View row(Activity screen, String text) {
        // The list is laid out again on each call so the search sees what the adapter holds now,
        // which lets await poll it until a row appears or disappears.
        RecyclerView list = laidOut(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first child row that contains a matching TextView anywhere in its
            // subtree.
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // Null means no row shows that text, which the removal checks wait for.
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text, so a row showing
     * "Weekend potluck" matches that string but not "Weekend".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each call appends one stars row and nothing removes duplicates, so starring the same pair
     * twice leaves two rows.
     */
    private void star(String userId, String socialId) {
        JsonObject star = new JsonObject();
        star.addProperty("userId", userId);
        star.addProperty("socialId", socialId);
        app.server.state.table("stars").add(star);
    }

    /**
     * Friendship is stored in both directions, so befriend("10001", "10002") adds owner 10001 with
     * user 10002 and owner 10002 with user 10001.
     */
    private void befriend(String a, String b) {
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            JsonObject row = new JsonObject();
            row.addProperty("ownerId", pair[0]);
            row.addProperty("userId", pair[1]);
            app.server.state.table("friends").add(row);
        }
    }

    /**
     * Scans the adapter rather than the visible children, so it needs no layout, and it compares
     * only FriendItem entries. It answers -1 when no friend has that nickname.
     */
    private static int friendPosition(ListView list, String nickname) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.brivavik.cloudoor.adapter.FriendListAdapter.FriendItem
                    && nickname.equals(((com.brivavik.cloudoor.adapter.FriendListAdapter.FriendItem) item).getFriend().getNickname())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void friendListShowsMyFriendsOpensAChatAndPicksOne() throws Exception {
        // User 10001 gets two friends, 10002 and 10003, before logging in.
        befriend("10001", "10002");
        befriend("10001", "10003");
        logIn("13800000001", "123456");
        // The friends the server knows of, kept on the phone as the app's friend request does.
        final int[] friendsRequest = {0};
        // The |= keeps the flag true once the matching response has arrived, even if other
        // friend-list responses come later.
        final boolean[] kept = {false};
        // The listener is added before the request is sent so the response cannot arrive
        // unobserved.
        CloudoorApi.getInstance().addListener(new ResponseListener() {
            @Override
            public void onFriendList(int result, List<Friend> friends) {
                kept[0] |= result == friendsRequest[0];
            }
        });
        // The id returned here is what onFriendList reports as result for this request.
        friendsRequest[0] = CloudoorApi.getInstance().sendGetFriends();
        await(() -> kept[0]);
        // Both seeded friends are now in the local store.
        assertEquals(2, RelationDao.getInstance().getFriends().size());

        Activity home = host();
        FriendListActivity.launch(home);
        Activity friends = open(home);
        ListView list = (ListView) friends.findViewById(R.id.listView);
        // number_tv shows the friend count as plain text.
        assertEquals("2", ((TextView) friends.findViewById(R.id.number_tv)).getText().toString());
        int liNa = friendPosition(list, "Li Na");
        // The tests expect both friends at positions above 0.
        assertTrue(liNa > 0);
        assertTrue(friendPosition(list, "Wang Fang") > 0);
        // The click passes no view and reuses the position as the id.
        list.performItemClick(null, liNa, liNa);
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent's extras include the id 10002, the first friend seeded.
        assertTrue(chat.getExtras().toString().contains("10002"));

        // Picking a friend for the chat screen hands back the one tapped.
        FragmentActivity chatScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // launchPickForResult takes a fragment, so a bare one is attached, and commitNow attaches
        // it at once so it has a host before the launch.
        Fragment asking = new Fragment();
        chatScreen.getSupportFragmentManager().beginTransaction().add(asking, "asking").commitNow();
        FriendListActivity.launchPickForResult(asking, 9);
        // The picker's start is recorded on the fragment's host activity, so it is opened from
        // chatScreen.
        Activity picker = open(chatScreen);
        ListView pickList = (ListView) picker.findViewById(R.id.listView);
        int wang = friendPosition(pickList, "Wang Fang");
        pickList.performItemClick(null, wang, wang);
        // Picking closes the picker with RESULT_OK and the chosen Friend under FRIEND_KEY.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Friend picked = (Friend) shadowOf(picker).getResultIntent().getSerializableExtra(FriendListActivity.FRIEND_KEY);
        assertEquals("10003", picked.getUserId());
    }

    @Test
    public void myCollectionListsWhatIStarredAndUnstarsOnLongPress() throws Exception {
        // User 10002 stars two items and favorites advert 71002.
        star("10002", "905201");
        star("10002", "905302");
        JsonObject favorite = new JsonObject();
        favorite.addProperty("userId", "10002");
        favorite.addProperty("targetId", "71002");
        app.server.state.table("favorites").add(favorite);
        logIn("13800000002", "654321");

        Activity home = host();
        CollectionActivity.launch(home);
        final Activity collection = open(home);
        // The collection loads asynchronously, so the test waits for both starred titles.
        await(() -> row(collection, "Weekend potluck") != null && row(collection, "Wanted: a bookshelf") != null);
        RecyclerView list = laidOut(collection);
        boolean advert = false;
        com.brivavik.cloudoor.adapter.CollectionAdapter adapter = (com.brivavik.cloudoor.adapter.CollectionAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The advert is found by type and id among the adapter items, since it has no title to
            // search for.
            advert |= adapter.getItem(i) instanceof MerchantAdvert && "71002".equals(((MerchantAdvert) adapter.getItem(i)).getAdvertId());
        }
        assertTrue(advert);
        // Kept on the phone for the next time.
        assertTrue(CollectionDao.getInstance().isCollected(CollectionDao.TYPE_USED_TRADE, "905302"));

        // A long press asks for confirmation and Screens.positive accepts it.
        row(collection, "Wanted: a bookshelf").performLongClick();
        Screens.positive();
        await(() -> row(collection, "Wanted: a bookshelf") == null);
        // Of the two seeded stars only one remains on the server.
        assertEquals(1, Screens.rows(app, "stars", "userId", "10002").size());
        // Unstarring also clears the local record checked above.
        assertFalse(CollectionDao.getInstance().isCollected(CollectionDao.TYPE_USED_TRADE, "905302"));

        // A tap on the remaining event row opens its detail.
        row(collection, "Weekend potluck").performClick();
        assertEquals(EventDetailActivity.class, nextScreen(collection));
    }

    @Test
    public void myPublicationsListMyEventsAndItemsAndOpenThem() throws Exception {
        // User 10001, whose own event and wanted item are expected here.
        logIn("13800000001", "123456");
        Activity home = host();
        PublishActivity.start(home);
        final Activity publications = open(home);
        // The list loads asynchronously, so the test waits for both of this user's entries.
        await(() -> row(publications, "Weekend potluck") != null && row(publications, "Wanted: a bookshelf") != null);
        // Only mine: Li Na's bicycle is not among them.
        assertNull(row(publications, "Child's bicycle"));

        // A tap on the item row opens the item detail screen.
        row(publications, "Wanted: a bookshelf").performClick();
        assertEquals(UsedTradeDetailActivity.class, nextScreen(publications));
        // Clears the next recorded start so a leftover intent cannot be read by a later check.
        shadowOf(publications).getNextStartedActivity();

        // A long press takes an entry off the list.
        row(publications, "Weekend potluck").performLongClick();
        // Confirms the removal dialog.
        Screens.positive();
        await(() -> row(publications, "Weekend potluck") == null);
        // Only the long-pressed entry goes; the other stays listed.
        assertNotNull(row(publications, "Wanted: a bookshelf"));
    }
}
