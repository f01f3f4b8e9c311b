/*
 * Tests the merchant tab, LifeFragment, inside home. They check the adverts list, whose header
 * holds a pager of banner adverts, and the goods grid below it. With no adverts, a separate goods
 * list takes the tab instead. The tests also check that the merchant tab's toolbar becomes
 * transparent only when adverts exist, and that a failure in either advert request ends in a
 * toast. Lists only bind rows that fit their height, so layoutTall lays the page out 4000 px tall
 * before rows are read. selectTab idles long enough for the page switch and the toolbar change it
 * causes.
 */
package com.brivavik.cloudoor.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.activity.ShowGroupPurchaseActivity;
import com.brivavik.cloudoor.fragment.HomeFragment;
import com.brivavik.cloudoor.fragment.LifeFragment;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.stub.server.BackendServer;
import com.brivavik.cloudoor.stub.server.ErrorCode;
import com.brivavik.cloudoor.util.ErrorMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.layOut;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.home.HomeScreens.idle;
import static com.brivavik.cloudoor.home.HomeScreens.idleFor;
import static com.brivavik.cloudoor.home.HomeScreens.next;
import static com.brivavik.cloudoor.home.HomeScreens.openHome;
import static com.brivavik.cloudoor.home.HomeScreens.page;
import static com.brivavik.cloudoor.home.HomeScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The life (merchant) tab: adverts, advert banners and goods. */
@RunWith(CloudoorTestRunner.class)
public class LifeTabTest {

    /**
     * JUnit makes a new instance for each test, so every test has its own rule and server state.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Lays the view out tall, so a list binds all its rows. */
    static void layoutTall(View view) {
        layOut(view, 1080, 4000);
        idle();
    }

    static int toolbarColor(HomeActivity home) {
        // This cast assumes the toolbar's background is a ColorDrawable; any other drawable ends
        // in a ClassCastException.
        return ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    static void selectTab(HomeActivity home, int tab) {
        ((ViewPager) home.findViewById(R.id.home_viewpager)).setCurrentItem(tab);
        // 600 ms of looper time lets the pager settle on the tab and run the listener that colours
        // the toolbar.
        idleFor(600);
    }

    @Test
    public void advertsBannersAndGoodsShowAndOpenTheirPages() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        View life = page(home, LifeFragment.class).getView();
        ListView adverts = (ListView) life.findViewById(R.id.listView);
        RecyclerView goods = (RecyclerView) life.findViewById(R.id.recycler_view);
        // The count must be above one because position 0 is the header row; only a count of two or
        // more means a real advert has arrived.
        waitFor(() -> adverts.getAdapter() != null && adverts.getAdapter().getCount() > 1
                && goods.getAdapter().getItemCount() > 0);
        // Layout comes first because texts walks the views, and rows not yet bound have no views
        // to read.
        layoutTall(life);
        List<String> descriptions = texts(adverts, R.id.description_tv);
        // list adverts in the rows, banner adverts in the pager of the list's header
        assertTrue(descriptions.toString(), descriptions.contains("Cake of the week"));
        assertTrue(descriptions.toString(), descriptions.contains("Shirts washed and ironed"));
        assertTrue(descriptions.toString(), descriptions.contains("Two coffees for one"));
        assertEquals(View.VISIBLE, adverts.getVisibility());
        assertEquals(View.VISIBLE, life.findViewById(R.id.all_group_purchase_layout).getVisibility());
        assertEquals(View.VISIBLE, life.findViewById(R.id.shopping_cart_fab).getVisibility());
        // Only goods whose valid flag is true count. The grid shows at most eight, so ten valid
        // goods give 8 and five give 5.
        int onSale = 0;
        for (com.google.gson.JsonObject good : app.server.state.table("goods")) {
            onSale += good.has("valid") && good.get("valid").getAsBoolean() ? 1 : 0;
        }
        assertEquals(Math.min(onSale, 8), goods.getAdapter().getItemCount());

        // with adverts, the merchant tab's toolbar turns see-through
        selectTab(home, HomeFragment.TAB_MERCHANT);
        assertEquals(Color.TRANSPARENT, toolbarColor(home));
        selectTab(home, HomeFragment.TAB_PROPERTY);
        assertTrue(toolbarColor(home) != Color.TRANSPARENT);

        // the list's header row opens nothing
        adverts.performItemClick(adverts.getChildAt(0), 0, 0);
        // The header takes position 0, so an advert's list position is one more than its index
        // among the rows. If the cake advert is the first row, row is 1. After the tall layout
        // every row is a child starting at position 0, so getChildAt(row) is the view for that
        // position.
        int row = 1 + descriptionsOfRows(adverts).indexOf("Cake of the week");
        adverts.performItemClick(adverts.getChildAt(row), row, row);
        // If the header click had started a screen, its intent would be taken here first and the
        // class check would fail. That is what backs the claim that the header opens nothing.
        Intent merchant = next(home);
        assertEquals(MerchantActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("Cake of the week", ((MerchantAdvert) merchant.getSerializableExtra("merchantAdvert")).getTitle());
        life.findViewById(R.id.to_show_all_group_purchase_layout).performClick();
        assertEquals(ShowGroupPurchaseActivity.class.getName(), next(home).getComponent().getClassName());
    }

    /** The descriptions of the advert rows, in adapter order (the header excluded). */
    private static List<String> descriptionsOfRows(ListView adverts) {
        List<String> rows = new java.util.ArrayList<String>();
        // The loop starts at 1 to skip the header; each later adapter item is a MerchantAdvert.
        for (int i = 1; i < adverts.getAdapter().getCount(); i++) {
            rows.add(((MerchantAdvert) adverts.getAdapter().getItem(i)).getTitle());
        }
        return rows;
    }

    @Test
    public void withNoAdvertsTheGoodsListTakesTheTabAndTheToolbarStaysOpaque() throws Exception {
        // Clearing the advert publications leaves the tab with no adverts to show.
        app.server.state.table("advertPubTos").clear();
        HomeActivity home = openHome("13800000001", "123456");
        View life = page(home, LifeFragment.class).getView();
        ListView goodsList = (ListView) life.findViewById(R.id.loadMoreListView);
        waitFor(() -> goodsList.getVisibility() == View.VISIBLE && goodsList.getAdapter().getCount() > 0);
        // The adverts list is GONE rather than just empty, so the goods list has the whole tab.
        assertEquals(View.GONE, life.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, life.findViewById(R.id.shopping_cart_fab).getVisibility());
        selectTab(home, HomeFragment.TAB_MERCHANT);
        assertTrue(toolbarColor(home) != Color.TRANSPARENT);
    }

    @Test
    public void failuresLoadingAdvertsShowTheServersText() throws Exception {
        // Fails the first advert request, the one for the publications; the next test fails the
        // advert details request instead.
        app.server.handle("/user/api/merchant/advert/getPubTos.do", call -> {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        });
        openHome("13800000001", "123456");
        waitFor(() -> ErrorMessages.getErrorMessage(ErrorCode.BAD_PARAMS).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailureLoadingTheAdvertsThemselvesShowsTheServersText() throws Exception {
        app.server.handle("/user/api/merchant/advert/gets.do", call -> {
            throw new BackendServer.ApiError(ErrorCode.UNKNOWN);
        });
        openHome("13800000001", "123456");
        waitFor(() -> ErrorMessages.getErrorMessage(ErrorCode.UNKNOWN).equals(ShadowToast.getTextOfLatestToast()));
    }
}
