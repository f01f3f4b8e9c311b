/*
 * Drives the property fee flow against the test server. After log-in, the account's households are
 * loaded the same way the home screen loads them. The tests then open the pay screen, pick a
 * household, type an amount, see a red packet taken off, confirm and run the payment round trip.
 * The server tables for property orders, red packets, users and households are read to check what
 * a payment or a choice changed. Some tests edit those tables first so the server answers
 * otherwise. Server rows hold amounts in cents while the screens show yuan; for example, a typed
 * 50 becomes propAmount 5000.
 */
package com.brivavik.cloudoor.merchant;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MyAddressActivity;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.PayInfoListActivity;
import com.brivavik.cloudoor.activity.PayPropActivity;
import com.brivavik.cloudoor.activity.PayPropConfirmActivity;
import com.brivavik.cloudoor.activity.WriteOrderActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.GoodToOrderBean;
import com.brivavik.cloudoor.network.bean.PurchaseOrderListBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.merchant.Screens.follow;
import static com.brivavik.cloudoor.merchant.Screens.host;
import static com.brivavik.cloudoor.merchant.Screens.pay;
import static com.brivavik.cloudoor.merchant.Screens.press;
import static com.brivavik.cloudoor.merchant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The property fee: household, amount, red-packet deduction, confirm and pay; records; my default household. */
@RunWith(CloudoorTestRunner.class)
public class PropertyFeeTest {

    /**
     * Gives each test a fresh app and server whose tables the helpers below read from and write
     * to.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Before
    public void logInAsZhangWei() throws Exception {
        // Households must be stored with the account before any screen that picks one opens;
        // loadHouseholds returns only after the server's list has been stored.
        logIn("13800000001", "123456");
        Screens.loadHouseholds();
    }

    /** The pay screen, started as the service grid starts it, once the households have come. */
    private Activity openPayProp() throws Exception {
        Activity host = host();
        PayPropActivity.start(host);
        final Activity screen = follow(host, PayPropActivity.class);
        // The picker text stays empty until the households are filled in, so a non-empty text is
        // the sign that the screen is ready.
        waitFor(() -> !text(screen, R.id.home_picker_tv).isEmpty());
        return screen;
    }

    /**
     * Sets the whole field text at once. The screen's own input rules may rewrite it, as the
     * two-decimal test checks.
     */
    private static void amount(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.prop_amount_input)).setText(amount);
    }

    /**
     * Filters the server's property orders by payStatus; these tests use 1 for unpaid and 2 for
     * paid.
     */
    private List<JsonObject> propOrders(int payStatus) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (JsonObject order : app.server.state.table("propOrders")) {
            if (order.get("payStatus").getAsInt() == payStatus) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * Reads the used flag of the red packet row found by its rpId.
     */
    private boolean packetUsed(String rpId) {
        return app.server.state.byId("redPackets", "rpId", rpId).get("used").getAsBoolean();
    }

    @Test
    public void payThePropertyFeeOfAHouseholdWithTheRedPacketTakenOff() throws Exception {
        final Activity screen = openPayProp();
        assertEquals("Zhang Wei", text(screen, R.id.nickname_tv));
        // The default household shows first, with its address parts run together without spaces.
        assertEquals("Entrance ABuilding 3Sunshine Garden1201", text(screen, R.id.home_picker_tv));

        // household: the second one, from the picker
        screen.findViewById(R.id.home_picker_layout).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        // Clicks the picker's item at position 1 to switch to the second household.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals("Entrance BBuilding 1Seaview Court0502", text(screen, R.id.home_picker_tv));
        // help: call the finance office of that household's zone
        screen.findViewById(R.id.help_iv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The dialer intent carries the finance number of the zone just chosen, not that of the
        // default household.
        assertEquals("tel:075526000002", shadowOf(screen).getNextStartedActivity().getDataString());

        // amount, and the unused property red packet (ten yuan) comes off
        amount(screen, "50");
        // The wait ends once the deduction text shows the full packet, which happens only after
        // the amount is entered.
        waitFor(() -> text(screen, R.id.deduction_prop_amount_tv).equals("Red packets take off ¥10.00"));
        assertTrue(screen.findViewById(R.id.commit_bill_tv).isEnabled());

        screen.findViewById(R.id.commit_bill_tv).performClick();
        Activity confirm = follow(screen, PayPropConfirmActivity.class);
        assertEquals("Entrance BBuilding 1Seaview Court0502", text(confirm, R.id.home_address_tv));
        assertEquals("Seaview Court property management", text(confirm, R.id.charging_unit_tv));
        assertEquals("-¥10.00", text(confirm, R.id.deduction_prop_amount_tv));
        // The confirm screen shows the full fee, with the deduction listed separately as a
        // negative amount.
        assertEquals("50.00元", text(confirm, R.id.prop_amount_tv));

        confirm.findViewById(R.id.pay_type_alipay_layout).performClick();
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("success", pay(confirm, "success"));
        // Worked numbers: the typed 50 is propAmount 5000 cents, and taking off the 1000-cent
        // packet leaves payAmount 4000, which the receipt shows as 40.00.
        JsonObject order = propOrders(2).get(0);
        assertEquals("30002", order.get("zoneUserId").getAsString());
        assertEquals(5000, order.get("propAmount").getAsInt());
        assertEquals(4000, order.get("payAmount").getAsInt());
        // Packet 60003 is the one that the paid order used up.
        assertTrue(packetUsed("60003"));
        Activity receipt = follow(confirm, PayInfoActivity.class);
        // Success closes both the confirm screen and the pay screen behind it before the receipt
        // opens.
        assertTrue(confirm.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals("¥40.00", text(receipt, R.id.paid_success_amount_tv));
    }

    @Test
    public void payRecordsShowTheTotalAndEachPaidOrder() throws Exception {
        JsonArray none = new JsonArray();
        // Each entry holds the order number, the amount in cents, the paid time and the payStatus.
        // Two orders are paid (status 2), and one is unpaid (status 1) with an empty paid time;
        // all belong to the same user and household.
        for (String[] o : new String[][]{{"P1", "12000", "2026-10-01 09:00:00", "2"},
                {"P2", "8050", "2026-11-01 09:00:00", "2"}, {"P3", "3000", "", "1"}}) {
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", o[0]);
            order.addProperty("userId", "10001");
            order.addProperty("zoneUserId", "30001");
            order.addProperty("subject", "Property fee " + o[0]);
            order.addProperty("merchantName", "Sunshine Garden property management");
            order.addProperty("channel", "alipay");
            order.addProperty("propAmount", Integer.parseInt(o[1]));
            order.addProperty("payAmount", Integer.parseInt(o[1]));
            order.add("prpIds", none);
            order.addProperty("payStatus", Integer.parseInt(o[3]));
            order.addProperty("paidTime", o[2]);
            app.server.state.table("propOrders").add(order);
        }
        Activity screen = openPayProp();
        // Menu item 0 of the pay screen opens the payment records.
        shadowOf(screen).clickMenuItem(0);
        final Activity records = follow(screen, PayInfoListActivity.class);
        // The total sums only the paid orders: 12000 + 8050 = 20050 cents, shown as 200.50. The
        // unpaid 3000 is left out.
        waitFor(() -> text(records, R.id.total_paid_amount_tv).equals("Paid in total: ¥200.50"));
        final ListView list = (ListView) records.findViewById(R.id.listView);
        // the header, then the two paid orders, newest first; the unpaid one is not a record
        final ListAdapter orders = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The wrapped adapter counts orders without the header. The list's own adapter counts the
        // header as well, so its positions 1 and 2 are the orders.
        waitFor(() -> orders.getCount() > 0);
        assertEquals(2, orders.getCount());
        assertEquals("Property fee P2", text(list.getAdapter().getView(1, null, list), R.id.subject_tv));
        assertEquals("Property fee P1", text(list.getAdapter().getView(2, null, list), R.id.subject_tv));

        // Position 2 is P1, the older paid order, and its detail shows 12000 cents as 120.00.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Activity info = follow(records, PayInfoActivity.class);
        assertEquals("P1", text(info, R.id.order_no_tv));
        assertEquals("¥120.00", text(info, R.id.paid_info_amount_tv));
    }

    @Test
    public void chooseMyDefaultHousehold() throws Exception {
        Activity host = host();
        MyAddressActivity.launch(host);
        Activity screen = follow(host, MyAddressActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_address_lv);
        assertEquals(2, list.getAdapter().getCount());
        // The first household starts as the default, with its tick selected.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.checked_iv).isSelected());
        assertEquals("Seaview Court Building 1 Entrance B 0502", text(list.getAdapter().getView(1, null, list), R.id.address_tv));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Choosing the second household and confirming sends the choice, and the screen closes
        // once the choice is accepted.
        waitFor(screen::isFinishing);
        // Both the server's user row and the locally stored account must change: household 30002
        // on the server, and zone 20002 at the account's default index.
        JsonObject user = app.server.state.byId("users", "userId", "10001");
        assertEquals("30002", user.get("defaultZoneUserId").getAsString());
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        assertEquals("20002", account.l1Zones.get(account.defaultZoneIndex).getL1ZoneId());

        // an order written now goes to the new default household
        List<GoodToOrderBean> goods = Collections.singletonList(
                new GoodToOrderBean(new ArrayList<String>(), "73003", "Coffee beans, 500 g", 9800, 7900, 0, 1));
        // An order written afterwards takes its shipping address from the new default household.
        WriteOrderActivity.start(host, new PurchaseOrderListBean(goods));
        Activity order = follow(host, WriteOrderActivity.class);
        assertEquals("Seaview CourtBuilding 1Entrance B0502", text(order, R.id.shipping_address_tv));
    }

    /**
     * Follows the same flow as the first test, but the payment ends in cancel and then fail.
     */
    @Test
    public void aPaymentLeftToItsDefaultAnswerLeavesThePropertyOrderUnpaid() throws Exception {
        final Activity screen = openPayProp();
        amount(screen, "50");
        waitFor(() -> !text(screen, R.id.deduction_prop_amount_tv).isEmpty());
        screen.findViewById(R.id.commit_bill_tv).performClick();
        Activity confirm = follow(screen, PayPropConfirmActivity.class);
        confirm.findViewById(R.id.pay_type_alipay_layout).performClick();

        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("cancel", pay(confirm, null));
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("fail", pay(confirm, "fail"));
        AppTestSupport.waitFor(() -> true);
        // Each failed attempt leaves an unpaid order behind, so two orders have status 1, none is
        // paid and the packet stays unused.
        assertEquals(2, propOrders(1).size());
        assertTrue(propOrders(2).isEmpty());
        assertFalse(packetUsed("60003"));
        assertNull(nextScreen(confirm));
        assertFalse(confirm.isFinishing());

        // the records still show nothing paid
        shadowOf(screen).clickMenuItem(0);
        final Activity records = follow(screen, PayInfoListActivity.class);
        // The records screen, opened from the pay screen in the meantime, shows a total of zero.
        waitFor(() -> text(records, R.id.total_paid_amount_tv).equals("Paid in total: ¥0.00"));

        // only the test's own success pays
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        // The third attempt, answered with success, leaves exactly one paid order and uses up the
        // packet.
        assertEquals("success", pay(confirm, "success"));
        assertEquals(1, propOrders(2).size());
        assertTrue(packetUsed("60003"));
    }

    @Test
    public void theAmountKeepsTwoDecimalsAndTheDeductionLeavesACentToPay() throws Exception {
        // started with an amount (in cents) for a household, as a property bill in a chat starts it
        Activity host = host();
        // Passing 12345 cents for household 30002 fills the field with 123.45 and selects that
        // household.
        PayPropActivity.startWithAmount(host, 12345, "30002");
        final Activity screen = follow(host, PayPropActivity.class);
        waitFor(() -> !text(screen, R.id.home_picker_tv).isEmpty());
        assertEquals("Entrance BBuilding 1Seaview Court0502", text(screen, R.id.home_picker_tv));
        EditText input = (EditText) screen.findViewById(R.id.prop_amount_input);
        assertEquals("123.45", input.getText().toString());
        // A lone dot becomes 0., which is not an amount, so commit stays disabled.
        amount(screen, ".");
        assertEquals("0.", input.getText().toString());
        assertFalse(screen.findViewById(R.id.commit_bill_tv).isEnabled());
        // A third decimal is dropped, so 5.129 becomes 5.12.
        amount(screen, "5.129");
        assertEquals("5.12", input.getText().toString());
        assertTrue(screen.findViewById(R.id.commit_bill_tv).isEnabled());
        // Zero is not an amount that can be paid, so commit is disabled.
        amount(screen, "0");
        assertFalse(screen.findViewById(R.id.commit_bill_tv).isEnabled());

        // the ten-yuan packet takes off at most the fee less a cent
        amount(screen, "5");
        // Worked numbers: a fee of 5.00 is 500 cents, so the 1000-cent packet is capped at 500 - 1
        // = 499 cents, shown as 4.99.
        waitFor(() -> text(screen, R.id.deduction_prop_amount_tv).equals("Red packets take off ¥4.99"));

        // with the packet unticked nothing is taken off: the server charges the whole fee
        screen.findViewById(R.id.red_layout).performClick();
        screen.findViewById(R.id.commit_bill_tv).performClick();
        Activity confirm = follow(screen, PayPropConfirmActivity.class);
        assertEquals("", text(confirm, R.id.deduction_prop_amount_tv));
        confirm.findViewById(R.id.pay_type_alipay_layout).performClick();
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        // The payment result is not checked. What matters is the order the server made once
        // payment started: the whole 500 cents with no packet ids, left unpaid.
        pay(confirm, null);
        JsonObject order = propOrders(1).get(0);
        assertEquals("30002", order.get("zoneUserId").getAsString());
        assertEquals(500, order.get("payAmount").getAsInt());
        assertEquals(0, order.getAsJsonArray("prpIds").size());
    }

    @Test
    public void withNoHouseholdTheHelpDialogsCallDialsNothing() throws Exception {
        // Removes every household of user 10001 before the pay screen loads. The wait then ends
        // once the latest dialog is no longer showing.
        app.server.state.table("zoneUsers").removeIf(household -> "10001".equals(household.get("userId").getAsString()));
        Activity host = host();
        PayPropActivity.start(host);
        Activity screen = follow(host, PayPropActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.help_iv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With no household there is no number to call, so confirming help starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theDefaultHouseholdIsNotAskedAgainAndARefusalKeepsIt() throws Exception {
        Activity host = host();
        MyAddressActivity.launch(host);
        Activity screen = follow(host, MyAddressActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_address_lv);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Clicking the household that is already the default opens no dialog, so the latest dialog
        // is still the same object.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // the household is gone on the server by the time the choice arrives
        app.server.state.table("zoneUsers").remove(app.server.state.byId("zoneUsers", "zoneUserId", "30002"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertEquals(0, AccountDao.getInstance().getCurrentAccount().defaultZoneIndex);
    }
}
