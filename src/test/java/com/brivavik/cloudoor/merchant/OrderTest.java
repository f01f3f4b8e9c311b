/*
 * Drives the order list screen against the test server's bill table, from list to receipt. Setup
 * creates two bills through the app's own request. The tests open the list, find rows by the title
 * of their first good, and act on them through the open, pay, cancel and delete buttons.
 * Assertions read both what the screens show and what the server's JsonObject rows hold. Several
 * tests edit those rows before or during a screen's life so that the server answers differently
 * from what the screen still shows. Each step waits on a condition rather than on a fixed delay.
 */
package com.brivavik.cloudoor.merchant;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.OrderActivity;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.ShoppingPayConfirmActivity;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.merchant.Screens.follow;
import static com.brivavik.cloudoor.merchant.Screens.host;
import static com.brivavik.cloudoor.merchant.Screens.pay;
import static com.brivavik.cloudoor.merchant.Screens.press;
import static com.brivavik.cloudoor.merchant.Screens.row;
import static com.brivavik.cloudoor.merchant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: list, cancel, delete, open; paying a bill, and what leaves it unpaid. */
@RunWith(CloudoorTestRunner.class)
public class OrderTest {

    /**
     * Gives each test a fresh app and server; app.server.state is the store the bill rows below
     * are read from and written to.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * The tests rely on changes made to these row objects reaching what the server reports
     * afterwards, as paidAlready and the createTime edits show.
     */
    private JsonObject eggs;
    private JsonObject beans;

    /** Two bills made through the app's own request: eggs (to be paid) and coffee beans (unpaid). */
    @Before
    public void logInWithTwoBills() throws Exception {
        logIn("13800000001", "123456");
        // Each request carries one good with its count. Waiting for the table size between the two
        // sends fixes their order, so index 0 is eggs and index 1 is beans.
        CloudoorApi.getInstance().sendBills(Collections.singletonList(new BillItem("73002", 1)));
        waitFor(() -> app.server.state.table("bills").size() == 1);
        CloudoorApi.getInstance().sendBills(Collections.singletonList(new BillItem("73003", 2)));
        waitFor(() -> app.server.state.table("bills").size() == 2);
        eggs = app.server.state.table("bills").get(0);
        beans = app.server.state.table("bills").get(1);
        eggs.addProperty("createTime", "2026-01-01 08:00:00");
    }

    /**
     * Marks a bill paid as the server row records it: payStatus 2 with a channel and a paid time.
     * The tests read payStatus 1 as unpaid.
     */
    private void paidAlready(JsonObject bill) {
        bill.addProperty("payStatus", 2);
        bill.addProperty("payChannel", "wx");
        bill.addProperty("paidTime", "2026-01-01 08:05:00");
    }

    /**
     * Starts the list from a plain host activity and waits until both setup bills are shown as
     * rows, so every test begins with exactly two bill rows.
     */
    private Activity openOrders() throws Exception {
        Activity host = host();
        OrderActivity.launch(host);
        final Activity screen = follow(host, OrderActivity.class);
        waitFor(() -> bills(screen) == 2);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_view);
    }

    /** How many bills the list shows (it may hold a loading row too). */
    private static int bills(Activity screen) {
        RecyclerView list = list(screen);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i).findViewById(R.id.order_list_item_name_tv) != null) {
                n++;
            }
        }
        return n;
    }

    /** The row of the bill whose first good has this title. */
    private static View rowOf(Activity screen, String title) {
        // Returns the first row whose name view matches, or null when none does; the tests use
        // null to assert that a bill is gone. The row is freshly bound, so clicks on it reach the
        // adapter's listeners for that position.
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.order_list_item_name_tv) != null
                    && title.equals(text(row, R.id.order_list_item_name_tv))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Clicks the row's pay button, opens the confirm screen it starts and chooses the Alipay
     * method, leaving the confirm click to the caller.
     */
    private static Activity payScreen(Activity orders, String title) throws Exception {
        rowOf(orders, title).findViewById(R.id.pay_tv).performClick();
        Activity confirm = follow(orders, ShoppingPayConfirmActivity.class);
        confirm.findViewById(R.id.pay_type_alipay_layout).performClick();
        return confirm;
    }

    /**
     * With eggs marked paid before the list loads, the two rows differ: the paid one offers delete
     * and hides pay, while the unpaid one offers cancel.
     */
    @Test
    public void myOrdersListOpenCancelAndDelete() throws Exception {
        paidAlready(eggs);
        final Activity screen = openOrders();
        assertEquals(screen.getString(R.string.my_order), screen.getTitle().toString());
        View paid = rowOf(screen, "Free-range eggs, 30");
        View unpaid = rowOf(screen, "Coffee beans, 500 g");
        assertEquals("Paid", text(paid, R.id.paid_status_tv));
        assertEquals("¥44.00", text(paid, R.id.total_fee_tv));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.delete_tv).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.pay_tv).getVisibility());
        assertEquals("Awaiting payment", text(unpaid, R.id.paid_status_tv));
        assertEquals("Corner Cafe", text(unpaid, R.id.merchant_name_tv));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.cancel_tv).getVisibility());

        // open: a paid bill shows its receipt, an unpaid one asks for payment
        paid.performClick();
        // The receipt of the paid bill is opened and checked against the server row's bill id and
        // paid time.
        Activity receipt = follow(screen, PayInfoActivity.class);
        assertEquals(eggs.get("goodBillId").getAsString(), text(receipt, R.id.order_no_tv));
        assertEquals("2026-01-01 08:05:00", text(receipt, R.id.paid_time_tv));
        unpaid.performClick();
        // For the unpaid row only the class of the screen its click starts is checked; that screen
        // is not opened.
        assertEquals(ShoppingPayConfirmActivity.class, nextScreen(screen));

        // cancel the unpaid one
        rowOf(screen, "Coffee beans, 500 g").findViewById(R.id.cancel_tv).performClick();
        // Confirms the dialog the cancel button opened. The server row's state and the row count
        // are waited on separately, since the two changes need not land at the same moment.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "cancelled".equals(beans.get("state").getAsString()));
        waitFor(() -> bills(screen) == 1);
        assertNull(rowOf(screen, "Coffee beans, 500 g"));

        // delete the paid one
        rowOf(screen, "Free-range eggs, 30").findViewById(R.id.delete_tv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "deleted".equals(eggs.get("state").getAsString()));
        waitFor(() -> bills(screen) == 0);
        // With no bills left, the empty view is shown in place of the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
    }

    /**
     * Two rounds end without success: null keeps the payment's own default answer, which comes
     * back as cancel, and then an explicit fail follows.
     */
    @Test
    public void aPaymentLeftToItsDefaultAnswerLeavesTheBillUnpaid() throws Exception {
        Activity orders = openOrders();
        Activity confirm = payScreen(orders, "Coffee beans, 500 g");
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("cancel", pay(confirm, null));
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("fail", pay(confirm, "fail"));
        AppTestSupport.waitFor(() -> true);
        // The bill keeps payStatus 1, and every charge row that the attempts created must still be
        // unpaid.
        assertEquals(1, beans.get("payStatus").getAsInt());
        for (JsonObject charge : app.server.state.table("charges")) {
            assertFalse(charge.get("paid").getAsBoolean());
        }
        // The confirm screen neither moves on to a receipt nor closes, so the user can try again
        // from the same screen.
        assertNull(nextScreen(confirm));
        assertFalse(confirm.isFinishing());

        // only the test's own success pays
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        // Only the third click, answered with success, turns the bill to status 2 and opens the
        // receipt.
        assertEquals("success", pay(confirm, "success"));
        assertEquals(2, beans.get("payStatus").getAsInt());
        assertEquals(PayInfoActivity.class, nextScreen(confirm));
    }

    /**
     * Each step changes a server row after the list has loaded, so the screen still shows the old
     * state while the server answers from the new one.
     */
    @Test
    public void whatTheServerRefusesIsToldAndTheRowStays() throws Exception {
        paidAlready(eggs);
        final Activity screen = openOrders();
        // deleted from another phone meanwhile: this delete is refused
        eggs.addProperty("state", "deleted");
        ShadowToast.reset();
        rowOf(screen, "Free-range eggs, 30").findViewById(R.id.delete_tv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // A refusal is shown as a toast. The dialog closes, yet the list keeps both rows.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, bills(screen));

        // paid elsewhere meanwhile: it can no longer be cancelled (the screen shows one message a
        // second, so the end of the wait is what tells here)
        paidAlready(beans);
        // The row still offers cancel even though the server row is now paid.
        rowOf(screen, "Coffee beans, 500 g").findViewById(R.id.cancel_tv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, bills(screen));
        // The state stays open, so the cancel did not go through on the server.
        assertEquals("open", beans.get("state").getAsString());

        // nor paid again: no payment starts
        Activity confirm = payScreen(screen, "Coffee beans, 500 g");
        ShadowToast.reset();
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen(confirm));
        assertTrue(app.server.state.table("charges").isEmpty());
    }

    @Test
    public void aBillOlderThanADayCanNoLongerBePaid() throws Exception {
        // Moves the creation time 25 hours back, one hour past a day, in the same pattern the
        // server rows use. This makes the confirm screen show the overtime text and disable
        // confirm.
        String dayAgo = LocalDateTime.now().minusHours(25).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        beans.addProperty("createTime", dayAgo);
        Activity orders = openOrders();
        Activity confirm = payScreen(orders, "Coffee beans, 500 g");
        assertEquals(confirm.getString(R.string.bill_overtime), text(confirm, R.id.order_effective_time_tv));
        assertFalse(confirm.findViewById(R.id.confirm_pay_tv).isEnabled());
    }

    @Test
    public void withWeChatOnThePhoneABillCanBePaidByWeChat() throws Exception {
        // The first confirm screen is opened without the WeChat package installed, so that payment
        // method is hidden.
        Activity orders = openOrders();
        rowOf(orders, "Coffee beans, 500 g").findViewById(R.id.pay_tv).performClick();
        Activity without = follow(orders, ShoppingPayConfirmActivity.class);
        assertEquals(View.GONE, without.findViewById(R.id.pay_type_wxpay_layout).getVisibility());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package with Robolectric's package manager. The pay button is then clicked
        // again from the same list, and only the new confirm screen shows the method.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        rowOf(orders, "Coffee beans, 500 g").findViewById(R.id.pay_tv).performClick();
        Activity confirm = follow(orders, ShoppingPayConfirmActivity.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.pay_type_wxpay_layout).getVisibility());
        confirm.findViewById(R.id.pay_type_wxpay_layout).performClick();
        // Choosing one payment method unticks the other.
        assertTrue(((CheckBox) confirm.findViewById(R.id.pay_type_wxpay_cb)).isChecked());
        assertFalse(((CheckBox) confirm.findViewById(R.id.pay_type_alipay_cb)).isChecked());
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("success", pay(confirm, "success"));
        assertEquals(2, beans.get("payStatus").getAsInt());
        // The server row records the channel that the screen chose.
        assertEquals("wx", beans.get("payChannel").getAsString());
    }
}
