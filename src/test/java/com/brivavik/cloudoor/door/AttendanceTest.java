/*
 * Tests attendance at the office door, using the phone from DoorDevices and the signs table in the
 * test server's state. atTheOffice logs user 10001 in with BLE, starts the scan service and
 * advertises the office door until the home screen names it. openSignDialog then taps sign in,
 * finds SignInDialogFragment by tag and waits until its time row is shown. The sign tests tap the
 * on-work or off-work row and read the stored records back. The record test seeds signs with
 * addSign, opens AttendanceRecordActivity and checks row count, text and colour for this month
 * and, through the date picker, for last month.
 */
package com.brivavik.cloudoor.door;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AttendanceRecordActivity;
import com.brivavik.cloudoor.core.bluetooth.service.CloudoorBleScanService;
import com.brivavik.cloudoor.util.ErrorMessages;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.layOut;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.door.DoorDevices.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Attendance: signing in and out at the office door, and the record by month. */
@RunWith(CloudoorTestRunner.class)
public class AttendanceTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh phone.
     */
    private final DoorDevices phone = new DoorDevices();

    /** At the office door, taps the sign-in button and waits for the dialog's server time. */
    private DialogFragment openSignDialog() throws Exception {
        // Fragment transactions run asynchronously; idle runs the one the click posted so the
        // dialog can be found.
        phone.home.findViewById(R.id.sign_in_btn).performClick();
        idle();
        final DialogFragment dialog = (DialogFragment) findFragment(
                ((FragmentActivity) phone.home).getSupportFragmentManager(), "SignInDialogFragment");
        assertNotNull(dialog);
        // Returns only once the time row is visible, so callers click rows of a dialog that has
        // loaded.
        waitFor(() -> dialog.getView().findViewById(R.id.sign_in_time_tv).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** The fragment with this tag in the manager or in any of its fragments' child managers. */
    static android.support.v4.app.Fragment findFragment(android.support.v4.app.FragmentManager manager, String tag) {
        // Looks in this manager first, then depth first into the child managers of added
        // fragments; null entries from getFragments are skipped.
        android.support.v4.app.Fragment found = manager.findFragmentByTag(tag);
        if (found != null) {
            return found;
        }
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (f != null && f.isAdded()) {
                found = findFragment(f.getChildFragmentManager(), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<JsonObject> mySigns() {
        // Sign records for user 10001, the user every test here logs in as.
        return app.server.state.where("signs", "userId", "10001");
    }

    private void atTheOffice() throws Exception {
        // The scan service is built from the intent the app sent after login. The office
        // advertisement at -70 dBm then makes the home screen name the door and show the sign-in
        // button.
        phone.withBle().logInHome("13800000001");
        phone.startService(CloudoorBleScanService.class);
        phone.advertise(DoorDevices.OFFICE, -70);
        waitFor(() -> "Property office".equals(phone.status()));
        assertEquals(View.VISIBLE, phone.home.findViewById(R.id.sign_in_btn).getVisibility());
    }

    @Test
    public void signInThenSignOutAtTheOfficeDoor() throws Exception {
        atTheOffice();
        final DialogFragment dialog = openSignDialog();
        // The on-work row signs in. waitFor accepts the dialog either while it is being removed or
        // once it is detached.
        dialog.getView().findViewById(R.id.gowork_time_tv).performClick();
        waitFor(() -> dialog.isRemoving() || !dialog.isAdded());
        assertEquals(1, mySigns().size());
        // The single record carries the office door id and an on time, but no off time yet.
        assertEquals("40006", mySigns().get(0).get("doorId").getAsString());
        assertTrue(mySigns().get(0).has("on"));
        assertFalse(mySigns().get(0).has("off"));

        final DialogFragment again = openSignDialog();
        // The off-work row adds the off time to that first record.
        again.getView().findViewById(R.id.offwork_time_tv).performClick();
        waitFor(() -> again.isRemoving() || !again.isAdded());
        assertTrue(mySigns().get(0).has("off"));
    }

    @Test
    public void signingInTwiceADayShowsAlreadySignedInAndClosesTheDialog() throws Exception {
        atTheOffice();
        final DialogFragment dialog = openSignDialog();
        dialog.getView().findViewById(R.id.gowork_time_tv).performClick();
        waitFor(() -> !dialog.isAdded());
        // The first on time is kept to show that the second attempt does not overwrite it.
        String on = mySigns().get(0).get("on").getAsString();

        final DialogFragment again = openSignDialog();
        again.getView().findViewById(R.id.gowork_time_tv).performClick();
        // The second tap brings ALREADY_SIGNED_IN as a toast; idle lets the dialog's dismissal run
        // before the test checks it is gone.
        waitFor(() -> ErrorMessages.ALREADY_SIGNED_IN.equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertFalse(again.isAdded());
        assertEquals(on, mySigns().get(0).get("on").getAsString());
    }

    @Test
    public void theRecordShowsThisMonthWithLateDaysInRedAndAnotherMonthOnRequest() throws Exception {
        // Signs are seeded relative to today: a late 09:30 start on the first of this month, an
        // 08:55 start the next day, and one day last month that ends at 17:00.
        LocalDate today = LocalDate.now();
        LocalDate first = today.withDayOfMonth(1);
        LocalDate lastMonth = first.minusMonths(1);
        addSign(first.toString(), "09:30:00", "18:10:00");
        addSign(first.plusDays(1).toString(), "08:55:00", "18:05:00");
        addSign(lastMonth.toString(), "08:50:00", "17:00:00");
        phone.logInHome("13800000001");

        phone.home.findViewById(R.id.attendance_record_tv).performClick();
        waitFor(() -> nextScreen(phone.home) != null);
        AttendanceRecordActivity record = openNext(phone.home);
        final ListView list = (ListView) record.findViewById(R.id.attendance_record_lv);
        // Exactly two rows are expected, so last month's seeded day does not appear in this
        // month's list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A ListView creates child rows only after layout; without it getChildAt would return
        // nothing.
        layout(list);
        View late = list.getChildAt(0);
        View onTime = list.getChildAt(1);
        assertEquals("09:30:00", text(late, R.id.go_work_time_tv));
        // The late start is drawn in red_secondary and the on-time start is not, so the cutoff
        // lies after 08:55 and no later than 09:30.
        int red = record.getResources().getColor(R.color.red_secondary);
        assertEquals(red, ((TextView) late.findViewById(R.id.go_work_time_tv)).getCurrentTextColor());
        assertTrue(red != ((TextView) onTime.findViewById(R.id.go_work_time_tv)).getCurrentTextColor());

        // last month: one day that ended early
        record.findViewById(R.id.work_date_pick_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(lastMonth.getYear(), lastMonth.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        layout(list);
        // The header shows the chosen month as the year, a dash and a two-digit month.
        assertEquals(String.format("%d-%02d", lastMonth.getYear(), lastMonth.getMonthValue()),
                ((TextView) record.findViewById(R.id.time_day_tv)).getText().toString());
        assertEquals("17:00:00", text(list.getChildAt(0), R.id.off_work_time_tv));
        // The 17:00 departure is drawn red as well, so leaving early is marked like arriving late.
        assertEquals(red, ((TextView) list.getChildAt(0).findViewById(R.id.off_work_time_tv)).getCurrentTextColor());
    }

    /**
     * Writes a sign row straight into the server's signs table for user 10001 at door 40006,
     * without going through the app.
     */
    private void addSign(String date, String on, String off) {
        JsonObject sign = new JsonObject();
        sign.addProperty("userId", "10001");
        sign.addProperty("doorId", "40006");
        sign.addProperty("date", date);
        sign.addProperty("on", on);
        sign.addProperty("off", off);
        app.server.state.table("signs").add(sign);
    }

    static void layout(View view) {
        // Measures and lays out at a 1080 by 1920 phone size so list rows exist.
        layOut(view, 1080, 1920);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
