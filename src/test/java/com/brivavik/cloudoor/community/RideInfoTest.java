/*
 * Robolectric tests of the ride-info screens: the overview counts, a direction's detail list,
 * setting and editing a passenger ride, pausing it, hiding another user's ride, and server
 * refusals shown as toasts. Unlike Screens.open, the start helper keeps an ActivityController, so
 * a test can pause and resume a screen after changing data elsewhere and then check what it shows.
 * A ride is set either through CloudoorApi.sendAddRideInfo, then polled for in RideInfoDao, or
 * through the setting screen using its time-picker dialogs. Checks read both the server's
 * rideInfos rows for role 2 and the local DAO.
 */
package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.DetailRideInfoActivity;
import com.brivavik.cloudoor.activity.RideInfoActivity;
import com.brivavik.cloudoor.activity.SettingRideInfoActivity;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.community.Screens.await;
import static com.brivavik.cloudoor.community.Screens.host;
import static com.brivavik.cloudoor.community.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride info: the overview, a direction's detail, setting and editing my ride, pausing it, hiding others'. */
@RunWith(CloudoorTestRunner.class)
public class RideInfoTest {

    /**
     * The rule supplies app.server, whose tables the tests seed and query through Screens.rows.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Starts the screen the host started and keeps its controller, so the test can leave and come back. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Activity host) throws Exception {
        // Reads the intent the host recorded and builds that class with it, so the new screen gets
        // the same extras. setup takes it through create, start and resume.
        Intent next = shadowOf(host).getNextStartedActivity();
        // The caller chooses T, and the cast is unchecked, so a wrong T only fails when the screen
        // is used.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** My ride as a passenger, set through the app's own request, which also keeps it on the phone. */
    private static void setMyPassengerRide() throws Exception {
        // Role 2 is the passenger role, the one the tests later filter rideInfos on.
        CloudoorApi.getInstance().sendAddRideInfo(2, "2026-12-15 08:05:00", "2026-12-15 18:10:00",
                "Building 3", "Nanshan", "Sunshine Garden", 8, null, null);
        // The request is asynchronous, so the helper returns only once the ride for role 2 is
        // stored on the phone.
        final RideInfoDao dao = new RideInfoDao(org.robolectric.RuntimeEnvironment.getApplication());
        await(() -> dao.getRideInfo(2) != null);
    }

    private static void pickTime(int hour, int minute) {
        // Assumes the click just before opened a TimePickerDialog; any other latest dialog fails
        // the cast.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The time only reaches the screen when the positive button is pressed; updateTime alone
        // changes the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ListView rides(Activity detail) {
        return (ListView) detail.findViewById(R.id.ride_info_lv);
    }

    /**
     * Matches on the publisher's nickname and answers -1 when no ride in the adapter has it.
     */
    private static int ridePosition(ListView list, String nickname) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RideInfo && nickname.equals(((RideInfo) item).getPublishUser().getNickname())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void overviewCountsTheRidesThatMatchMineAndOpensADirection() throws Exception {
        logIn("13800000001", "123456");
        Activity home = host();
        RideInfoActivity.start(home);
        ActivityController<Activity> overview = start(home);
        final TextView goWork = (TextView) overview.get().findViewById(R.id.go_work_ride_info_tv);
        final TextView offWork = (TextView) overview.get().findViewById(R.id.off_work_ride_info_tv);
        // Without a ride of my own nothing matches.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(overview.get().getString(R.string.no_go_work_riders), goWork.getText().toString());

        setMyPassengerRide();
        // Cycling the screen through pause and resume is the point at which the test expects it to
        // recount against the new ride.
        overview.pause().resume();
        final Activity screen = overview.get();
        // The expected text is three parts joined: the total string, the count "1" and the
        // go-to-work suffix.
        await(() -> goWork.getText().toString().equals(
                screen.getString(R.string.total) + "1" + screen.getString(R.string.go_work_riders)));
        assertEquals(screen.getString(R.string.total) + "1" + screen.getString(R.string.off_work_riders),
                offWork.getText().toString());

        screen.findViewById(R.id.ride_info_off_work_layout).performClick();
        // peek leaves the intent queued while its target and extras are checked.
        Intent detail = shadowOf(screen).peekNextStartedActivity();
        assertEquals(DetailRideInfoActivity.class.getName(), detail.getComponent().getClassName());
        // Reads whichever extra key comes first, so it relies on the intent carrying one extra,
        // which is 2 for the off-work layout.
        assertEquals(2, detail.getExtras().getInt(detail.getExtras().keySet().iterator().next()));
    }

    @Test
    public void setMyRideAsAPassengerThenEditIt() throws Exception {
        logIn("13800000001", "123456");
        Activity home = host();
        DetailRideInfoActivity.launch(home, 1);
        ActivityController<Activity> detailScreen = start(home);
        Activity detail = detailScreen.get();
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tabs);
        // Selects the tab at index 1, and the idle that follows lets the tab change finish before
        // the set button is clicked.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.set_ride_info_tv).performClick();
        assertEquals(SettingRideInfoActivity.class, nextScreen(detail));
        Activity setting = open(detail);
        // A passenger has no car to tell of.
        assertFalse(setting.findViewById(R.id.car_layout).isShown());

        // Leaving with something typed asks first; cancel stays.
        ((EditText) setting.findViewById(R.id.address_et)).setText("Building 3");
        // With typed text, leaving shows a confirmation; negative cancels it and keeps the screen
        // open.
        setting.onBackPressed();
        Screens.negative();
        assertFalse(setting.isFinishing());
        // Times missing: not saved.
        setting.findViewById(R.id.save_btn).performClick();
        // Saving without the two times is refused with the ride_info_incomplete toast.
        assertEquals(setting.getString(R.string.ride_info_incomplete), ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.work_time_tv).performClick();
        // Picking 8:10 leads to a stored workTime ending " 08:10:00".
        pickTime(8, 10);
        setting.findViewById(R.id.home_time_tv).performClick();
        pickTime(18, 20);
        ((EditText) setting.findViewById(R.id.district_et)).setText("Nanshan");
        ((EditText) setting.findViewById(R.id.block_et)).setText("Sunshine Garden");
        ((EditText) setting.findViewById(R.id.apportion_et)).setText("6");
        setting.findViewById(R.id.save_btn).performClick();
        // The screen closes only after the save succeeds, so the test waits for it to finish.
        await(setting::isFinishing);
        List<JsonObject> mine = Screens.rows(app, "rideInfos", "rideInfoRole", "2");
        // Exactly one passenger ride exists for the server after the first save.
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).get("workTime").getAsString().endsWith(" 08:10:00"));
        assertTrue(mine.get(0).get("homeTime").getAsString().endsWith(" 18:20:00"));
        assertEquals("Building 3", mine.get(0).get("address").getAsString());

        // Back on the detail: my ride on top, the car owner going to work at a near time below.
        detailScreen.pause().resume();
        // After the resume the detail shows the saved work time as "08:10".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("08:10", ((TextView) detail.findViewById(R.id.ride_time_detail_tv)).getText().toString());
        final ListView list = rides(detail);
        // Li Na's ride fills into the list asynchronously.
        await(() -> ridePosition(list, "Li Na") >= 0);

        detail.findViewById(R.id.edit_ride_info_tv).performClick();
        assertEquals(SettingRideInfoActivity.class, nextScreen(detail));
        Activity edit = open(detail);
        EditText address = (EditText) edit.findViewById(R.id.address_et);
        // The edit screen opens with the saved address and time filled in.
        assertEquals("Building 3", address.getText().toString());
        assertEquals("08:10", ((TextView) edit.findViewById(R.id.work_time_tv)).getText().toString());
        address.setText("Building 3, Entrance A");
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        assertEquals("Building 3, Entrance A", Screens.rows(app, "rideInfos", "rideInfoRole", "2").get(0).get("address").getAsString());
        // Editing updates the existing row instead of adding a second passenger ride.
        assertEquals(1, Screens.rows(app, "rideInfos", "rideInfoRole", "2").size());
    }

    @Test
    public void pauseAndResumeMyRideAndHideSomeoneElses() throws Exception {
        logIn("13800000001", "123456");
        setMyPassengerRide();
        Activity home = host();
        DetailRideInfoActivity.launch(home, 1);
        Activity detail = start(home).get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView pause = (TextView) detail.findViewById(R.id.pause_ride_tv);
        // An enabled ride shows the pause label.
        assertEquals(detail.getString(R.string.pause_ride), pause.getText().toString());
        final RideInfoDao dao = new RideInfoDao(detail);

        pause.performClick();
        // The first click switches the label to start_ride once the server answers, and the checks
        // below confirm the server flag and the local flag are both off.
        await(() -> detail.getString(R.string.start_ride).equals(pause.getText().toString()));
        JsonObject mine = Screens.rows(app, "rideInfos", "rideInfoRole", "2").get(0);
        assertFalse(mine.get("enable").getAsBoolean());
        assertFalse(dao.isRideEnabled(2));
        // A second click switches it back, enabling the ride in both places.
        pause.performClick();
        await(() -> detail.getString(R.string.pause_ride).equals(pause.getText().toString()));
        assertTrue(Screens.rows(app, "rideInfos", "rideInfoRole", "2").get(0).get("enable").getAsBoolean());
        assertTrue(dao.isRideEnabled(2));

        final ListView list = rides(detail);
        await(() -> ridePosition(list, "Li Na") >= 0);
        int position = ridePosition(list, "Li Na");
        // Calls the long-click listener directly with no view, since the list may have no laid-out
        // child at that position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        // Picks the first option of the list dialog, then confirms it.
        Screens.pickItem(0);
        Screens.positive();
        await(() -> ridePosition(list, "Li Na") < 0);
        // Hiding Li Na's ride stores an ignores row for user 10001 with that ride's social id,
        // 905401.
        assertEquals("905401", Screens.rows(app, "ignores", "userId", "10001").get(0).get("socialId").getAsString());
    }

    @Test
    public void whatTheServerRefusesIsToldOnTheScreenThatAsked() throws Exception {
        // My passenger ride was set from another phone, so this one doesn't know of it.
        JsonObject elsewhere = app.server.state.byId("rideInfos", "socialId", "905401").deepCopy();
        elsewhere.addProperty("socialId", "905499");
        elsewhere.addProperty("rideInfoRole", 2);
        JsonObject me = new JsonObject();
        me.addProperty("userId", "10001");
        elsewhere.add("publishUser", me);
        // The copy goes in before login, so the server holds a role-2 ride for this user that the
        // phone never fetched.
        app.server.state.table("rideInfos").add(elsewhere);
        logIn("13800000001", "123456");
        Activity home = host();
        SettingRideInfoActivity.start(home, 1, 2);
        Activity setting = open(home);
        setting.findViewById(R.id.work_time_tv).performClick();
        pickTime(7, 50);
        setting.findViewById(R.id.home_time_tv).performClick();
        pickTime(17, 40);
        ((EditText) setting.findViewById(R.id.address_et)).setText("Building 3");
        ((EditText) setting.findViewById(R.id.district_et)).setText("Nanshan");
        ((EditText) setting.findViewById(R.id.block_et)).setText("Sunshine Garden");
        ((EditText) setting.findViewById(R.id.apportion_et)).setText("5");
        // The server refuses a second ride in the same role, shown as the DUPLICATE_CARPOOL_INFO
        // toast.
        setting.findViewById(R.id.save_btn).performClick();
        // One ride a role.
        await(() -> com.brivavik.cloudoor.util.ErrorMessages.DUPLICATE_CARPOOL_INFO.equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open and the server still holds one role-2 row.
        assertFalse(setting.isFinishing());
        assertEquals(1, Screens.rows(app, "rideInfos", "rideInfoRole", "2").size());

        // An event removed after the list was shown can't be joined.
        com.brivavik.cloudoor.activity.EventActivity.launch(home);
        final Activity events = open(home);
        await(() -> EventRows.row(events, "Weekend potluck") != null);
        // The event is deleted on the server after it is listed, so the join that follows refers
        // to a missing event.
        app.server.state.table("activities").remove(app.server.state.byId("activities", "socialId", "905201"));
        EventRows.row(events, "Weekend potluck").findViewById(R.id.join_btn).performClick();
        // The refusal arrives as the INVALID_PARAMS toast and no presents row is written for user
        // 10001.
        await(() -> com.brivavik.cloudoor.util.ErrorMessages.INVALID_PARAMS.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.rows(app, "presents", "userId", "10001").isEmpty());
        // and the row is not marked joined
        assertTrue(EventRows.row(events, "Weekend potluck").findViewById(R.id.join_btn).isEnabled());
    }
}
