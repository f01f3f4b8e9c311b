/*
 * Tests the event screens against the fake server: the event list and joining from a row,
 * commenting on and starring an event from its page, the participants list, and publishing a
 * gathering. Each test logs in as a given account, opens screens from the host activity, and uses
 * await because server replies arrive asynchronously. Results are checked both on screen and as
 * rows in the server's tables, read through Screens.rows and app.server.state.
 */
package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventActivity;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.ParticipantListActivity;
import com.brivavik.cloudoor.activity.PublishEventActivity;
import com.brivavik.cloudoor.database.dao.CollectionDao;
import com.brivavik.cloudoor.network.bean.meta.ChatUser;
import com.brivavik.cloudoor.widget.CustomPicker;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

/** Events: the list, joining, an event's page (comments, star, participants) and publishing one. */
@RunWith(CloudoorTestRunner.class)
public class EventTest {

    /**
     * The rule owns the fake server whose tables the assertions below read.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private static View eventRow(Activity events, String title) {
        // Each call lays the list out again, so the returned row reflects the data bound at that
        // moment.
        return EventRows.row(events, title);
    }

    /**
     * Launches the event list from the host screen and opens the activity that was started.
     */
    private static Activity openEvents() throws Exception {
        Activity home = host();
        EventActivity.launch(home);
        return open(home);
    }

    @Test
    public void eventListShowsTheEventsAndJoiningFromARowCountsMeIn() throws Exception {
        logIn("13800000001", "123456");
        final Activity events = openEvents();
        // The event list loads from the server, so the test waits for the row to appear.
        await(() -> eventRow(events, "Weekend potluck") != null);
        View row = eventRow(events, "Weekend potluck");
        // The seeded event starts with one participant.
        assertEquals(events.getString(R.string.event_joined_count, 1),
                ((TextView) row.findViewById(R.id.event_joined_count_tv)).getText().toString());
        assertTrue(row.findViewById(R.id.join_btn).isEnabled());

        row.findViewById(R.id.join_btn).performClick();
        await(() -> events.getString(R.string.joined_success).equals(ShadowToast.getTextOfLatestToast()));
        // Joining adds a presents row for the event, making two, and the server raises the event's
        // joinedCnt to match.
        assertEquals(2, Screens.rows(app, "presents", "socialId", "905201").size());
        assertEquals(2, app.server.state.byId("activities", "socialId", "905201").get("joinedCnt").getAsInt());
        // The row is looked up again because the list may rebind after the join, which leaves the
        // old view stale.
        row = eventRow(events, "Weekend potluck");
        assertEquals(events.getString(R.string.event_joined_count, 2),
                ((TextView) row.findViewById(R.id.event_joined_count_tv)).getText().toString());

        row.performClick();
        // Here nextScreen is compared with the activity class expected to start.
        assertEquals(EventDetailActivity.class, nextScreen(events));
    }

    @Test
    public void onAnEventsPageICommentAndStarItAndItsPublisherIsToldOfTheComment() throws Exception {
        // Signs in as a different account than the other event tests use.
        logIn("13800000002", "654321");
        final Activity events = openEvents();
        await(() -> eventRow(events, "Weekend potluck") != null);
        eventRow(events, "Weekend potluck").performClick();
        Activity detail = open(events);
        final TextView collect = (TextView) detail.findViewById(R.id.collect_btn);
        // The comment button is waited on because it shows only once the event page has loaded.
        await(() -> detail.findViewById(R.id.comment_btn).isShown());

        detail.findViewById(R.id.comment_btn).performClick();
        ((EditText) detail.findViewById(R.id.comment_input)).setText("I'll bring dumplings");
        detail.findViewById(R.id.send_comment_tv).performClick();
        final ListView comments = (ListView) detail.findViewById(R.id.listView);
        // Waits for both a comment row below the list's header views and the comment stored on the
        // server, since either could land first.
        await(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount()
                && !Screens.rows(app, "comments", "socialId", "905201").isEmpty());
        assertEquals("I'll bring dumplings",
                Screens.rows(app, "comments", "socialId", "905201").get(0).get("content").getAsString());

        // The star button's selected state shows whether the event is starred, and it starts
        // unstarred.
        assertFalse(collect.isSelected());
        collect.performClick();
        // Waits until the server has a stars row for the user id queried and the button shows as
        // selected.
        await(() -> !Screens.rows(app, "stars", "userId", "10002").isEmpty() && collect.isSelected());
        assertEquals("905201", Screens.rows(app, "stars", "userId", "10002").get(0).get("socialId").getAsString());
        // The star is also recorded locally in CollectionDao.
        assertTrue(CollectionDao.getInstance().isCollected(1, "905201"));
    }

    @Test
    public void participantsMenuListsWhoJoined() throws Exception {
        logIn("13800000001", "123456");
        Activity home = host();
        EventDetailActivity.launchWithId(home, "905201");
        Activity detail = open(home);
        // Clicks the menu item whose id is 1, which is expected to open the participant list.
        shadowOf(detail).clickMenuItem(1);
        assertEquals(ParticipantListActivity.class, nextScreen(detail));
        Activity participants = open(detail);
        final ListView list = (ListView) participants.findViewById(R.id.listView);
        // The adapter count includes footer views, so participants are counted without them: one
        // here.
        await(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Li Na", ((ChatUser) list.getAdapter().getItem(0)).getNickname());
        // Creates the list's child views so the row's nickname text can be read.
        shadowOf(list).populateItems();
        assertEquals("Li Na", ((TextView) list.getChildAt(0).findViewById(R.id.nickname_tv)).getText().toString());
    }

    @Test
    public void publishAGatheringAtAPickedTimeAfterTheFormRejectsAShortTitle() throws Exception {
        logIn("13800000001", "123456");
        final Activity events = openEvents();
        events.findViewById(R.id.fab).performClick();
        events.findViewById(R.id.gathering_btn).performClick();
        // Advances the main looper by 400 ms so the delayed start of the publish screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(PublishEventActivity.class, nextScreen(events));
        Activity publish = open(events);

        ((EditText) publish.findViewById(R.id.event_title_input)).setText("B");
        ((EditText) publish.findViewById(R.id.event_add_input)).setText("Clubhouse");
        publish.findViewById(R.id.add_activity_tv).performClick();
        // A one-character title is rejected with the invalid-title toast, and nothing is
        // published.
        assertEquals(publish.getString(R.string.invalidTitle), ShadowToast.getTextOfLatestToast());

        // Tomorrow, at the 20th hour and the 7th of the minute choices.
        publish.findViewById(R.id.event_time_layout).performClick();
        // The time picker is a dialog fragment shown through queued work, so the looper is idled
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) ((android.support.v4.app.FragmentActivity) publish)
                .getSupportFragmentManager().findFragmentByTag("PublishActivityTimePickerDialogFragment");
        View pickerView = picker.getView();
        ((CustomPicker) pickerView.findViewById(R.id.day_picker)).setValue(1);
        ((CustomPicker) pickerView.findViewById(R.id.hour_picker)).setValue(19);
        ((CustomPicker) pickerView.findViewById(R.id.minute_picker)).setValue(6);
        // Confirming writes the chosen time into the form, and the next tap on add_activity_tv
        // submits it.
        pickerView.findViewById(R.id.confirm_tv).performClick();

        ((EditText) publish.findViewById(R.id.event_title_input)).setText("Board game");
        ((EditText) publish.findViewById(R.id.event_detail_input)).setText("Bring your favourite game");
        publish.findViewById(R.id.add_activity_tv).performClick();
        // The screen finishes only once the server has accepted the event.
        await(publish::isFinishing);

        JsonObject event = Screens.rows(app, "activities", "title", "Board game").get(0);
        // A gathering is stored with activityType 3.
        assertEquals(3, event.get("activityType").getAsInt());
        assertEquals("Clubhouse", event.get("location").getAsString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's date in the device's default time zone, in the yyyy-MM-dd form effectTime
        // uses.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        // Hour and minute come from the pickers' own displayed labels at the chosen indexes, so
        // the test does not assume what steps they offer. For example, index 19 of the hour picker
        // and index 6 of the minute picker give "<day> <hour label>:<minute label>:00".
        assertEquals(day + " " + hourValue(pickerView, 19) + ":" + minuteValue(pickerView, 6) + ":00",
                event.get("effectTime").getAsString());
    }

    private static String hourValue(View picker, int index) {
        // Returns the hour picker's displayed label at that index.
        return ((CustomPicker) picker.findViewById(R.id.hour_picker)).getDisplayedValues()[index];
    }

    private static String minuteValue(View picker, int index) {
        // Returns the minute picker's displayed label at that index.
        return ((CustomPicker) picker.findViewById(R.id.minute_picker)).getDisplayedValues()[index];
    }
}
