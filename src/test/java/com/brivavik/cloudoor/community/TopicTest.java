/*
 * Drives the neighbourhood-circle screens under Robolectric against the test server held by the
 * AppTestSupport rule. Each test logs in, opens screens from the host activity through the Screens
 * helpers, acts on real views, then waits until a list adapter, a view or the server's stored rows
 * show the change. The private helpers find a tab's ListView among the circle's child fragments,
 * read topic ids from its adapter and find a comment's adapter position, so tests tap rows by id
 * instead of by fixed index. openTopic goes through the same-city list, so it can only reach a
 * topic that list shows to the logged-in account.
 */
package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.CircleOfNeighbourhoodActivity;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.CircleOfNeighbourhoodDetailActivity;
import com.brivavik.cloudoor.activity.PublishTopicActivity;
import com.brivavik.cloudoor.widget.DraggableGridView;
import com.brivavik.cloudoor.fragment.NeighbourhoodTopicFragment;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.community.Screens.content;
import static com.brivavik.cloudoor.community.Screens.host;
import static com.brivavik.cloudoor.community.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The neighbourhood circle: topics by city and by zone, a topic's page, its comments, reports and deletion. */
@RunWith(CloudoorTestRunner.class)
public class TopicTest {

    /**
     * A new rule per test; assertions read the stored tables through its server.state.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The topic list of the tab for scope (0 same city, 1 same zone). */
    private static ListView topicList(Activity circle, int scope) {
        // Both tabs are children of the circle's content fragment, so the search runs over that
        // fragment's child manager, and the scope argument tells the two tabs apart.
        for (Fragment f : content(circle).getChildFragmentManager().getFragments()) {
            // A tab whose view is not yet created is skipped because there would be no list to
            // search. If no tab matches, the helper throws AssertionError instead of returning
            // null.
            if (f instanceof NeighbourhoodTopicFragment && f.getArguments().getInt("scope") == scope
                    && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab for scope " + scope);
    }

    /**
     * Collects socialIds in adapter order and skips any item that is not a Topic, so an index in
     * the result matches an adapter position only while no other item comes before the topics.
     */
    private static List<String> topicIds(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Topic) {
                ids.add(((Topic) item).getSocialId());
            }
        }
        return ids;
    }

    /** Opens the topic page through the circle's same-city list, as a tap on its row does. */
    private static Activity openTopic(String socialId) throws Exception {
        Activity home = host();
        CircleOfNeighbourhoodActivity.launch(home);
        Activity circle = open(home);
        final ListView city = topicList(circle, 0);
        // Waits for the list's asynchronous load to include the topic. The index found afterwards
        // is used as both position and id for the simulated tap.
        waitFor(() -> topicIds(city).contains(socialId));
        int position = topicIds(city).indexOf(socialId);
        // performItemClick with a null view calls the list's item click listener as a tap would.
        // The detail screen must be the next one started before the test goes on with the activity
        // that open returns.
        city.performItemClick(null, position, position);
        assertEquals(CircleOfNeighbourhoodDetailActivity.class, nextScreen(circle));
        return open(circle);
    }

    private static ListView comments(Activity detail) {
        return (ListView) detail.findViewById(R.id.comment_lv);
    }

    /**
     * Returns the adapter position of the first Comment whose text equals content, or -1 if there
     * is none. Because it counts every adapter item, the result can go straight to
     * performItemClick or the long-click listener. content must not be null, since equals is
     * called on it.
     */
    private static int commentPosition(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Comment && content.equals(((Comment) item).getContent())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sameCityTabListsTheCitysTopicsAndSameZoneTabOnlyThoseOfMyZones() throws Exception {
        logIn("13800000002", "654321");
        Activity home = host();
        CircleOfNeighbourhoodActivity.launch(home);
        Activity circle = open(home);
        final ListView city = topicList(circle, 0);
        final ListView zone = topicList(circle, 1);
        // Waits for both tabs at once, two topics in the city tab and one in the zone tab, so
        // neither assertion runs against a tab that has only partly loaded.
        waitFor(() -> topicIds(city).size() == 2 && topicIds(zone).size() == 1);
        // Newest first.
        assertEquals("905002", topicIds(city).get(0));
        assertEquals("905001", topicIds(city).get(1));
        // 905001 is in both tabs and 905002 only in the city tab. This shows the zone tab filters
        // by zone instead of keeping the first topics of the city list.
        assertEquals("905001", topicIds(zone).get(0));
    }

    @Test
    public void likeThenCommentThenReplyOnATopic() throws Exception {
        logIn("13800000002", "654321");
        Activity detail = openTopic("905002");
        final TextView like = (TextView) detail.findViewById(R.id.like_tv);
        // The like count is read and clicked only after the view is enabled, which the test takes
        // as the sign that the topic's data is shown.
        waitFor(like::isEnabled);
        assertEquals("0", like.getText().toString());
        like.performClick();
        // Two separate waits: first for the server to store a like row for the topic, then for the
        // view to show the new count of 1. After that the view must also be marked selected.
        waitFor(() -> !Screens.rows(app, "likes", "socialId", "905002").isEmpty());
        waitFor(() -> "1".equals(like.getText().toString()));
        assertTrue(like.isSelected());

        EditText input = (EditText) detail.findViewById(R.id.comment_input);
        input.setText("Great news for the kids");
        detail.findViewById(R.id.send_comment_tv).performClick();
        final ListView list = comments(detail);
        waitFor(() -> commentPosition(list, "Great news for the kids") >= 0);
        // The screen's counter reads 1 after the first comment. After the reply the server's
        // commentCnt is 2, so replies count as comments as well.
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_cnt_tv)).getText().toString());

        // Tapping a comment makes the next one a reply to its author.
        int position = commentPosition(list, "Great news for the kids");
        // Tapping the comment row puts the page into reply mode. The next send then carries
        // replyUserId set to that comment's author, asserted below as 10002, along with the
        // topic's socialId.
        list.performItemClick(null, position, position);
        input.setText("Thanks!");
        detail.findViewById(R.id.send_comment_tv).performClick();
        waitFor(() -> commentPosition(list, "Thanks!") >= 0);
        // get(0) relies on the wait above, which already saw the reply in the list, so the row is
        // expected to be stored by now.
        JsonObject reply = Screens.rows(app, "comments", "content", "Thanks!").get(0);
        assertEquals("10002", reply.get("replyUserId").getAsString());
        assertEquals("905002", reply.get("socialId").getAsString());
        assertEquals(2, app.server.state.byId("topics", "socialId", "905002").get("commentCnt").getAsInt());
    }

    @Test
    public void reportATopicFromTheMenuAndACommentByLongPress() throws Exception {
        logIn("13800000002", "654321");
        Activity detail = openTopic("905001");
        final ListView list = comments(detail);
        // The seeded comment must be on screen before the long-press step looks up its position.
        waitFor(() -> commentPosition(list, "I saw a grey cat by the bike shed this morning.") >= 0);

        // Reports the topic from the tip_off menu item and confirms without choosing a reason. The
        // stored content must equal the first entry of report_array, so that entry is the dialog's
        // default.
        shadowOf(detail).clickMenuItem(R.id.tip_off);
        Screens.positive();
        waitFor(() -> !Screens.rows(app, "tipoffs", "socialId", "905001").isEmpty());
        String[] reasons = detail.getResources().getStringArray(R.array.report_array);
        assertEquals(reasons[0], Screens.rows(app, "tipoffs", "socialId", "905001").get(0).get("content").getAsString());

        int position = commentPosition(list, "I saw a grey cat by the bike shed this morning.");
        // Calls the list's long-click listener directly with a null view, as a long press on the
        // row would. The first reason is then picked and confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Screens.pickItem(0);
        Screens.positive();
        // The comment's report is found by socialCommentId. The topic's count by socialId stays at
        // 1, so the comment report is not counted among the topic's own reports.
        waitFor(() -> !Screens.rows(app, "tipoffs", "socialCommentId", "905101").isEmpty());
        assertEquals(1, Screens.rows(app, "tipoffs", "socialId", "905001").size());
    }

    @Test
    public void deleteMyOwnTopicAfterConfirming() throws Exception {
        // Logs in with a different account from the tests above, the one the test's name treats as
        // the owner of 905002.
        logIn("13800000001", "123456");
        Activity detail = openTopic("905002");
        shadowOf(detail).clickMenuItem(R.id.delete);
        Screens.positive();
        // The confirmed delete closes the detail screen. Only then is the server checked for the
        // missing topic row.
        waitFor(detail::isFinishing);
        assertNull(app.server.state.byId("topics", "socialId", "905002"));
    }

    @Test
    // Native graphics would decode the photo files through FileDescriptor, which Java 17 keeps
    // closed without --add-opens java.base/java.io; legacy graphics still reads their real sizes.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void publishATopicWithTwoPhotosInTheOrderDraggedTo() throws Exception {
        logIn("13800000001", "123456");
        Activity home = host();
        CircleOfNeighbourhoodActivity.launch(home);
        Activity circle = open(home);
        final ListView city = topicList(circle, 0);
        // The city list must show its two topics before publishing, so the later wait for three
        // can only be met by the reload.
        waitFor(() -> topicIds(city).size() == 2);
        circle.findViewById(R.id.publish_topic_btn).performClick();
        assertEquals(PublishTopicActivity.class, nextScreen(circle));
        Activity publish = open(circle);

        // Too short a text is refused before anything is uploaded.
        ((EditText) publish.findViewById(R.id.content_input)).setText("Hi");
        shadowOf(publish).clickMenuItem(R.id.publish);
        // The two-character content is refused at once: the toast is checked right after the menu
        // click, with no wait in between.
        assertEquals(publish.getString(R.string.publish_topic_content_toast), ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.select_photo_layout).performClick();
        // Takes the album intent from the shadow's started-activity queue. The album is asked for
        // at most 6 photos, and the same intent goes back to receiveResult so the result matches
        // that request.
        android.content.Intent album = shadowOf(publish).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(6, album.getIntExtra("max", 0));
        ArrayList<String> picked = new ArrayList<>();
        // Writes real image files: wide is 60x40 and tall is 40x60, so isTall can later tell the
        // two uploads apart by shape.
        picked.add(Photos.write(publish, "wide.png", 60, 40));
        picked.add(Photos.write(publish, "tall.png", 40, 60));
        android.content.Intent result = new android.content.Intent();
        result.putExtra(AlbumActivity.EXTRA_ALBUM_LIST, picked);
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, result);

        // Drag the first photo onto the second one's place.
        DraggableGridView grid = (DraggableGridView) publish.findViewById(R.id.photo_dgv);
        // The grid holds one cell more than the two photos picked.
        assertEquals(3, grid.getChildCount());
        // Drags cell 0 onto cell 1, which swaps the two photos so the tall one comes first.
        Photos.drag(grid, 0, 1);

        ((EditText) publish.findViewById(R.id.content_input)).setText("Autumn leaves in the garden");
        shadowOf(publish).clickMenuItem(R.id.publish);
        waitFor(publish::isFinishing);
        JsonObject topic = Screens.rows(app, "topics", "content", "Autumn leaves in the garden").get(0);
        assertEquals(2, topic.getAsJsonArray("photoUrls").size());
        // The tall photo went first, as the grid now shows.
        assertTrue(Photos.isTall(app, topic.getAsJsonArray("photoUrls").get(0).getAsString()));
        assertFalse(Photos.isTall(app, topic.getAsJsonArray("photoUrls").get(1).getAsString()));
        // The circle's list reloads and shows the new topic first.
        waitFor(() -> topicIds(city).size() == 3);
        assertEquals(topic.get("socialId").getAsString(), topicIds(city).get(0));
    }
}
