/*
 * Drives the key screens against the in-process test server. Each test logs a seeded user in on
 * the home screen, opens key management from the door page and waits for the adapter to load. It
 * then acts on rendered rows and checks both the views and the server's stored "keys" and "cars"
 * tables. The helpers chain in that order: keyManagement opens the screen, keysOf and row find a
 * key row, lendFrom opens the lend screen from that row, and keysHeldBy reads what the server now
 * stores for a user. With both groups loaded, group 0 holds borrowed keys and group 1 own keys.
 */
package com.brivavik.cloudoor.door;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.KeyManagementActivity;
import com.brivavik.cloudoor.activity.KeyRecordActivity;
import com.brivavik.cloudoor.activity.LendKeyActivity;
import com.brivavik.cloudoor.activity.LendKeyForCharActivity;
import com.brivavik.cloudoor.adapter.KeyManagementAdapter;
import com.brivavik.cloudoor.util.ErrorMessages;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My keys, own and borrowed; lending them by mobile and in a chat; returning a car key; records. */
@RunWith(CloudoorTestRunner.class)
public class KeysTest {

    /**
     * A rule field, so each test method gets its own server; the assertions read that server's
     * state tables.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * The simulated phone whose home activity every test starts from after logInHome.
     */
    private final DoorDevices phone = new DoorDevices();

    /** Home, then the key management screen the door page opens. */
    private KeyManagementActivity keyManagement(String mobile, String password) throws Exception {
        phone.logInHome(mobile, password);
        phone.home.findViewById(R.id.keys_manage_layout).performClick();
        // The click starts the next screen without the test seeing it directly, so this polls
        // until an intent is queued before the class is checked and the screen is opened.
        waitFor(() -> nextScreen(phone.home) != null);
        assertEquals(KeyManagementActivity.class, nextScreen(phone.home));
        return openNext(phone.home);
    }

    private static KeyManagementAdapter keysOf(Activity screen) {
        // Reads the adapter from the list on each call instead of keeping it, so callers see
        // whatever adapter the screen has at that moment.
        return (KeyManagementAdapter) ((ExpandableListView) screen.findViewById(R.id.key_elv)).getExpandableListAdapter();
    }

    /** The row the list shows for a key, by group and key name. */
    private static View row(Activity screen, int group, String name) {
        KeyManagementAdapter keys = keysOf(screen);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.key_elv);
        // Only the given group is searched, by key name, and the first match wins.
        for (int c = 0; c < keys.getChildrenCount(group); c++) {
            if (name.equals(keys.getKey(group, c).getKey().getName())) {
                // Builds a new child view with no convertView from the adapter's current data, so
                // a later check on changed data must call row again, as the lent-status wait does.
                return keys.getChildView(group, c, false, null, list);
            }
        }
        // Fails with the key and group named instead of returning null, so a missing seed key is
        // reported here and not as a NullPointerException later.
        throw new AssertionError("no key " + name + " in group " + group);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every stored key whose userId matches, including keys lent to that user, which carry
     * fromKeyId and fromUserId.
     */
    private List<JsonObject> keysHeldBy(String userId) {
        return app.server.state.where("keys", "userId", userId);
    }

    private static LendKeyActivity lendFrom(Activity screen, View row) throws Exception {
        // This action view is visible on own-key rows and GONE on borrowed ones, so lending only
        // works from group 1.
        row.findViewById(R.id.do_key_tv).performClick();
        assertEquals(LendKeyActivity.class, nextScreen(screen));
        return openNext(screen);
    }

    @Test
    public void myKeysListsBorrowedAndOwnKeysWithWhatEachOffers() throws Exception {
        final KeyManagementActivity screen = keyManagement("13800000001", "123456");
        // Two groups means borrowed and own keys have both loaded; user 10001 then has one
        // borrowed key and four own keys.
        waitFor(() -> keysOf(screen).getGroupCount() == 2);
        KeyManagementAdapter keys = keysOf(screen);
        assertEquals(1, keys.getChildrenCount(0));
        assertEquals(4, keys.getChildrenCount(1));

        View borrowed = row(screen, 0, "Building 5 key");
        // A borrowed row names who lent it in its address line and offers no action.
        assertTrue(text(borrowed, R.id.address_tv).contains("Li Na"));
        assertEquals(View.GONE, borrowed.findViewById(R.id.do_key_tv).getVisibility());
        View own = row(screen, 1, "Building 3 key");
        assertEquals(View.VISIBLE, own.findViewById(R.id.do_key_tv).getVisibility());
        assertEquals(screen.getString(R.string.lend_key), text(own, R.id.do_key_tv));
        // Keys are told apart by type text: the Building 3 key is a pedestrian door key, the car
        // gate key a car door key.
        assertEquals(screen.getString(R.string.pedestrian_door_key), text(own, R.id.key_type_tv));
        assertEquals(screen.getString(R.string.car_door_key), text(row(screen, 1, "Car gate key"), R.id.key_type_tv));
    }

    @Test
    public void lendADoorKeyToAMobileNumber() throws Exception {
        final KeyManagementActivity screen = keyManagement("13800000001", "123456");
        waitFor(() -> keysOf(screen).getGroupCount() == 2);
        LendKeyActivity lend = lendFrom(screen, row(screen, 1, "Building 3 key"));
        ((EditText) lend.findViewById(R.id.mobile_input)).setText("13800000002");
        lend.findViewById(R.id.acknowledge_tv).performClick();
        // The server record is only checked once the success toast shows, so the lend has
        // completed.
        waitFor(() -> lend.getString(R.string.lend_key_success).equals(ShadowToast.getTextOfLatestToast()));

        // The filter picks the copy user 10002 got from key 50001, the key just lent, so keys
        // 10002 held before are skipped.
        JsonObject lent = keysHeldBy("10002").stream().filter(k -> k.has("fromKeyId")
                && "50001".equals(k.get("fromKeyId").getAsString())).findFirst().orElse(null);
        assertNotNull(lent);
        assertEquals("10001", lent.get("fromUserId").getAsString());
        // lent until the end of today
        assertTrue(lent.get("authTo").getAsString().endsWith(" 23:59:59"));
        // A successful lend clears the number, ready for the next one.
        assertEquals("", ((EditText) lend.findViewById(R.id.mobile_input)).getText().toString());
    }

    @Test
    public void lendingNeedsAValidMobileOfAnotherRegisteredUser() throws Exception {
        final KeyManagementActivity screen = keyManagement("13800000001", "123456");
        waitFor(() -> keysOf(screen).getGroupCount() == 2);
        LendKeyActivity lend = lendFrom(screen, row(screen, 1, "Building 3 key"));
        // Row count before any attempt; none of the three rejected lends may add a key.
        int before = app.server.state.table("keys").size();

        ((EditText) lend.findViewById(R.id.mobile_input)).setText("1380000");
        lend.findViewById(R.id.acknowledge_tv).performClick();
        // The seven-digit number is refused by the time the click returns, so this toast is
        // checked with no wait.
        assertEquals(lend.getString(R.string.input_valid_mobile), ShadowToast.getTextOfLatestToast());

        // (a fresh lend screen each time, as a screen shows at most one message a second)
        LendKeyActivity unknown = lendFrom(screen, row(screen, 1, "Building 3 key"));
        ((EditText) unknown.findViewById(R.id.mobile_input)).setText("13900000099");
        unknown.findViewById(R.id.acknowledge_tv).performClick();
        // A well-formed number that no user has gets the not-registered message.
        waitFor(() -> ErrorMessages.USER_NOT_REGISTERED.equals(ShadowToast.getTextOfLatestToast()));

        LendKeyActivity again = lendFrom(screen, row(screen, 1, "Building 3 key"));
        ((EditText) again.findViewById(R.id.mobile_input)).setText("13800000001");
        again.findViewById(R.id.acknowledge_tv).performClick();
        // Lending to one's own number is refused as well, and the count check below proves nothing
        // was stored.
        waitFor(() -> ErrorMessages.CANNOT_AUTHORIZE_SELF.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, app.server.state.table("keys").size());
    }

    @Test
    public void lendAKeyToAChatPeer() throws Exception {
        phone.logInHome("13800000001", "123456");
        // Opens the chat lending screen for peer 10003 directly rather than from a chat.
        LendKeyForCharActivity.start(phone.home, "10003");
        LendKeyForCharActivity keysForChat = openNext(phone.home);
        final ListView list = (ListView) keysForChat.findViewById(R.id.my_keys_lv);
        // every own key that can be lent now, under a title row
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        AttendanceTest.layout(list);
        View row = null;
        // Index 0 is the title row, so the search starts at 1; if several addresses mention
        // Seaview, the last one is kept.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            if (text(candidate, R.id.address_tv).contains("Seaview")) {
                row = candidate;
            }
        }
        assertNotNull(row);
        LendKeyActivity lend = lendFrom(keysForChat, row);
        // For a chat peer the mobile input is hidden, so confirming lends straight away.
        assertEquals(View.GONE, lend.findViewById(R.id.mobile_layout).getVisibility());
        lend.findViewById(R.id.acknowledge_tv).performClick();
        // Success closes both the lend screen and the chat key list.
        waitFor(() -> lend.isFinishing() && keysForChat.isFinishing());
        JsonObject lent = keysHeldBy("10003").stream().filter(k -> k.has("fromKeyId")).findFirst().orElse(null);
        assertNotNull(lent);
        // The key lent is 50004, the one whose row shows Seaview.
        assertEquals("50004", lent.get("fromKeyId").getAsString());
    }

    @Test
    public void aLentCarKeyShowsLentAndTheBorrowerReturnsIt() throws Exception {
        KeyManagementActivity owner = keyManagement("13800000001", "123456");
        waitFor(() -> keysOf(owner).getGroupCount() == 2);
        LendKeyActivity lend = lendFrom(owner, row(owner, 1, "Car gate key"));
        ((EditText) lend.findViewById(R.id.mobile_input)).setText("13800000002");
        lend.findViewById(R.id.acknowledge_tv).performClick();
        waitFor(() -> lend.getString(R.string.lend_key_success).equals(ShadowToast.getTextOfLatestToast()));
        // Each poll rebuilds the row, so the status is read from the adapter's latest data after
        // the lend.
        waitFor(() -> owner.getString(R.string.lent).equals(text(row(owner, 1, "Car gate key"), R.id.status_tv)));
        // The owner's car record shows status "3" while the key is out and "1" after it comes
        // back.
        assertEquals("3", app.server.state.where("cars", "userId", "10001").get(0).get("carStatus").getAsString());

        // the borrower gives it back from the borrowed keys
        final KeyManagementActivity borrower = keyManagement("13800000002", "654321");
        // Checks the first group's title as well as the count, so group 0 is known to be the
        // borrowed keys before the row lookup.
        waitFor(() -> keysOf(borrower).getGroupCount() > 0 && keysOf(borrower).getGroupTitle(0)
                .equals(borrower.getString(R.string.my_borrow_keys)));
        View car = row(borrower, 0, "Car gate key");
        assertEquals(borrower.getString(R.string.remand_key), text(car, R.id.do_key_tv));
        car.findViewById(R.id.do_key_tv).performClick();
        // Returning asks for confirmation in an AlertDialog; only the positive button sends the
        // return.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> borrower.getString(R.string.remand_key_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", app.server.state.where("cars", "userId", "10001").get(0).get("carStatus").getAsString());
        // The return removes the borrower's car record and the lent key, not only the owner's
        // status.
        assertTrue(app.server.state.where("cars", "userId", "10002").isEmpty());
        assertFalse(keysHeldBy("10002").stream().anyMatch(k -> "Car gate key".equals(k.get("name").getAsString())));
    }

    @Test
    public void keyRecordsListTheKeysILent() throws Exception {
        KeyManagementActivity screen = keyManagement("13800000002", "654321");
        // Records open from the key management menu, not from a row.
        shadowOf(screen).clickMenuItem(R.id.record);
        assertEquals(KeyRecordActivity.class, nextScreen(screen));
        KeyRecordActivity records = openNext(screen);
        final ListView list = (ListView) records.findViewById(R.id.key_record_lv);
        // This user has exactly one record, so the single row is the one checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-01-01", text(row, R.id.day_tv));
        assertEquals("Building 5 key", text(row, R.id.title_tv));
        assertTrue(text(row, R.id.address_tv).length() > 0);
    }
}
