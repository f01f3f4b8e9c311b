package com.brivavik.cloudoor.merchant;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.GroupPurchaseItemDetailActivity;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.ShoppingCartActivity;
import com.brivavik.cloudoor.activity.ShoppingPayConfirmActivity;
import com.brivavik.cloudoor.activity.ShowGroupPurchaseActivity;
import com.brivavik.cloudoor.activity.WriteOrderActivity;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.database.dao.GoodStore;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.merchant.Screens.follow;
import static com.brivavik.cloudoor.merchant.Screens.host;
import static com.brivavik.cloudoor.merchant.Screens.layOut;
import static com.brivavik.cloudoor.merchant.Screens.pay;
import static com.brivavik.cloudoor.merchant.Screens.press;
import static com.brivavik.cloudoor.merchant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Group purchases: browse, open a good, star it; the cart; buy now; settle and pay. */
@RunWith(CloudoorTestRunner.class)
public class ShoppingTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Before
    public void logInAsZhangWei() throws Exception {
        logIn("13800000001", "123456");
        Screens.loadHouseholds();
    }

    /** A good's screen, started as the app starts it, once the good has come from the server. */
    private Activity openGood(String goodId) throws Exception {
        Activity host = host();
        GroupPurchaseItemDetailActivity.start(host, goodId);
        final Activity good = follow(host, GroupPurchaseItemDetailActivity.class);
        waitFor(() -> !text(good, R.id.group_purchase_item_content_detail_name_tv).isEmpty());
        return good;
    }

    private boolean starred(String goodId) {
        for (JsonObject row : app.server.state.where("goodStars", "goodId", goodId)) {
            if ("10001".equals(row.get("userId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** goodId -> count of what the cart keeps on the phone. */
    private static Map<String, Integer> cart() throws Exception {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        List<LocalGood> goods = new GoodStore(RuntimeEnvironment.getApplication()).getValidGoods();
        for (int i = 0; goods != null && i < goods.size(); i++) {
            counts.put(goods.get(i).getGoodId(), goods.get(i).getCount());
        }
        return counts;
    }

    private static View group(ExpandableListView list, int group) {
        layOut(list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** The row of a good, as the list shows it now. */
    private static View child(ExpandableListView list, int group, int child) {
        layOut(list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static int groupOf(ExpandableListView list, String merchantName) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (merchantName.equals(text(group(list, i), R.id.address_tv))) {
                return i;
            }
        }
        throw new AssertionError(merchantName + " not in the cart");
    }

    private static int childOf(ExpandableListView list, int group, String title) {
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            if (title.equals(text(child(list, group, i), R.id.order_list_item_name_tv))) {
                return i;
            }
        }
        throw new AssertionError(title + " not in the cart");
    }

    @Test
    public void browseGroupPurchasesOpenAGoodAndStarIt() throws Exception {
        Activity host = host();
        ShowGroupPurchaseActivity.start(host);
        final Activity browse = follow(host, ShowGroupPurchaseActivity.class);
        final ListView list = (ListView) browse.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() >= 3);
        // the three goods on sale; the hamper is sold out and not listed
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Organic apples, 2 kg", text(first, R.id.group_pruchase_list_item_name_tv));
        assertEquals("Coffee beans, 500 g", text(list.getAdapter().getView(2, null, list), R.id.group_pruchase_list_item_name_tv));

        list.performItemClick(first, 0, 0);
        final Activity good = follow(browse, GroupPurchaseItemDetailActivity.class);
        waitFor(() -> !text(good, R.id.group_purchase_item_content_detail_name_tv).isEmpty());
        assertEquals("Organic apples, 2 kg", text(good, R.id.group_purchase_item_content_detail_name_tv));
        assertEquals("29.9", text(good, R.id.group_purchase_item_content_new_price_tv));
        assertEquals("2 kg box, about 10 apples", text(good, R.id.group_purchase_item_specification_detail_tv));

        good.findViewById(R.id.add_to_collect_layout).performClick();
        waitFor(() -> starred("73001"));
        good.findViewById(R.id.add_to_collect_layout).performClick();
        waitFor(() -> !starred("73001"));
        good.findViewById(R.id.add_to_collect_layout).performClick();
        waitFor(() -> starred("73001"));

        // a good starred before shows as starred when opened again: the next tap unstars it
        final Activity again = openGood("73001");
        AppTestSupport.waitFor(() -> true);
        again.findViewById(R.id.add_to_collect_layout).performClick();
        waitFor(() -> !starred("73001"));
    }

    @Test
    public void cartAddChangeCountsDeleteSettleAndPay() throws Exception {
        Activity apples = openGood("73001");
        apples.findViewById(R.id.add_to_shopping_cart_layout).performClick();
        apples.findViewById(R.id.add_to_shopping_cart_layout).performClick();
        assertEquals("2", text(apples, R.id.shopping_cart_count_tv));
        openGood("73002").findViewById(R.id.add_to_shopping_cart_layout).performClick();
        Activity beans = openGood("73003");
        beans.findViewById(R.id.add_to_shopping_cart_layout).performClick();
        assertEquals("4", text(beans, R.id.shopping_cart_count_tv));

        beans.findViewById(R.id.shopping_cart_layout).performClick();
        Activity cartScreen = follow(beans, ShoppingCartActivity.class);
        final ExpandableListView list = (ExpandableListView) cartScreen.findViewById(R.id.purchase_elv);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        int grocer = groupOf(list, "Green Grocer");
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(grocer));

        // change counts: one more tray of eggs, one box of apples less
        child(list, grocer, childOf(list, grocer, "Free-range eggs, 30")).findViewById(R.id.increase_count_iv).performClick();
        child(list, grocer, childOf(list, grocer, "Organic apples, 2 kg")).findViewById(R.id.decrease_count_iv).performClick();
        assertEquals("2", text(child(list, grocer, childOf(list, grocer, "Free-range eggs, 30")), R.id.purchase_count_tv));
        assertEquals(Integer.valueOf(2), cart().get("73002"));
        assertEquals(Integer.valueOf(1), cart().get("73001"));

        // delete: a long press on the coffee beans, and yes
        int cafe = groupOf(list, "Corner Cafe");
        child(list, cafe, 0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cart().containsKey("73003"));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        // settle the grocer's goods into one bill
        grocer = groupOf(list, "Green Grocer");
        group(list, grocer).findViewById(R.id.address_iv).performClick();
        View last = child(list, grocer, 1);
        assertEquals("Total: ¥101.90", text(last, R.id.total_fee_tv));
        last.findViewById(R.id.to_write_order_tv).performClick();
        Activity confirm = follow(cartScreen, ShoppingPayConfirmActivity.class);
        assertEquals(1, app.server.state.table("bills").size());
        JsonObject bill = app.server.state.table("bills").get(0);
        assertEquals(2990 + 2 * 3600 + 800, bill.get("amount").getAsInt());
        assertEquals(2, bill.getAsJsonArray("items").size());
        assertTrue(cart().isEmpty());
        assertEquals("¥109.90", text(confirm, R.id.total_paid_amount_tv));
        assertEquals("(incl. shipping ¥8.00)", text(confirm, R.id.charging_markup_tv));
        assertEquals("Sunshine Garden Building 3 Entrance A 1201", text(confirm, R.id.address_tv));

        // pay, and the payment answers success: the bill is paid and the receipt opens
        confirm.findViewById(R.id.pay_type_alipay_layout).performClick();
        confirm.findViewById(R.id.confirm_pay_tv).performClick();
        assertEquals("success", pay(confirm, "success"));
        assertEquals(2, bill.get("payStatus").getAsInt());
        assertEquals("alipay", bill.get("payChannel").getAsString());
        Activity receipt = follow(confirm, PayInfoActivity.class);
        assertTrue(confirm.isFinishing());
        assertEquals("¥109.90", text(receipt, R.id.paid_success_amount_tv));
    }

    @Test
    public void buyNowWriteTheOrderAndItIsBilled() throws Exception {
        Activity beans = openGood("73003");
        beans.findViewById(R.id.purchase_layout).performClick();
        Activity order = follow(beans, WriteOrderActivity.class);
        assertEquals("Sunshine GardenBuilding 3Entrance A1201", text(order, R.id.shipping_address_tv));
        assertEquals("Total: ¥79.00", text(order, R.id.total_fee_tv));
        ListView goods = (ListView) order.findViewById(R.id.listView);
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.increase_count_iv).performClick();
        assertEquals("Total: ¥158.00", text(order, R.id.total_fee_tv));
        // the count never goes under one
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.decrease_count_iv).performClick();
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.decrease_count_iv).performClick();
        assertEquals("Total: ¥79.00", text(order, R.id.total_fee_tv));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.increase_count_iv).performClick();

        order.findViewById(R.id.submit_order_layout).performClick();
        Activity confirm = follow(order, ShoppingPayConfirmActivity.class);
        JsonObject bill = app.server.state.table("bills").get(0);
        assertEquals(2 * 7900, bill.get("amount").getAsInt());
        assertEquals(2, bill.getAsJsonArray("items").get(0).getAsJsonObject().get("count").getAsInt());
        assertEquals(1, bill.get("payStatus").getAsInt());
        assertEquals("Zhang Wei", text(confirm, R.id.nickname_tv));
        assertEquals("¥158.00", text(confirm, R.id.total_paid_amount_tv));
        assertEquals("Pay within 24 hours", text(confirm, R.id.order_effective_time_tv));
        // the cart was not used
        assertTrue(cart().isEmpty());

        // going back asks before giving the bill up
        confirm.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.isFinishing());
        confirm.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void theCartDropsGoodsNoLongerOnSaleAndNothingIsBilledForACountOfNone() throws Exception {
        openGood("73001").findViewById(R.id.add_to_shopping_cart_layout).performClick();
        openGood("73002").findViewById(R.id.add_to_shopping_cart_layout).performClick();
        Activity beans = openGood("73003");
        beans.findViewById(R.id.add_to_shopping_cart_layout).performClick();
        // the apples sell out meanwhile
        app.server.state.byId("goods", "goodId", "73001").addProperty("valid", false);

        beans.findViewById(R.id.shopping_cart_layout).performClick();
        Activity cartScreen = follow(beans, ShoppingCartActivity.class);
        final ExpandableListView list = (ExpandableListView) cartScreen.findViewById(R.id.purchase_elv);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(groupOf(list, "Green Grocer")) == 1);
        int grocer = groupOf(list, "Green Grocer");
        assertEquals("Free-range eggs, 30", text(child(list, grocer, 0), R.id.order_list_item_name_tv));

        // eggs counted down to none: a check and settle sends nothing
        child(list, grocer, 0).findViewById(R.id.decrease_count_iv).performClick();
        child(list, grocer, 0).findViewById(R.id.decrease_count_iv).performClick();
        assertEquals("0", text(child(list, grocer, 0), R.id.purchase_count_tv));
        child(list, grocer, 0).findViewById(R.id.group_purchase_detail_iv).performClick();
        child(list, grocer, 0).findViewById(R.id.to_write_order_tv).performClick();
        // nor does settling a merchant whose goods are not checked
        int cafe = groupOf(list, "Corner Cafe");
        child(list, cafe, 0).findViewById(R.id.to_write_order_tv).performClick();
        AppTestSupport.waitFor(() -> true);
        assertTrue(app.server.state.table("bills").isEmpty());
        assertNull(nextScreen(cartScreen));

        // opened again, the cart has left out the eggs counted to none and the sold-out apples
        Activity again = openGood("73003");
        again.findViewById(R.id.shopping_cart_layout).performClick();
        Activity cartAgain = follow(again, ShoppingCartActivity.class);
        final ExpandableListView listAgain = (ExpandableListView) cartAgain.findViewById(R.id.purchase_elv);
        waitFor(() -> listAgain.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Corner Cafe", text(group(listAgain, 0), R.id.address_tv));

        // the beans sell out while the cart is open: settling is refused, told, and the wait ends
        app.server.state.byId("goods", "goodId", "73003").addProperty("valid", false);
        group(listAgain, 0).findViewById(R.id.address_iv).performClick();
        ShadowToast.reset();
        child(listAgain, 0, 0).findViewById(R.id.to_write_order_tv).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen(cartAgain));
        assertTrue(app.server.state.table("bills").isEmpty());
        assertEquals(Integer.valueOf(1), cart().get("73003"));
    }
}
