/*
 * Checks that each on-device store keeps its data per logged-in account. Most tests log in with
 * AppTestSupport.logIn, write through one store (AccountDao, UserConfig, MyKeyDao, GoodStore,
 * RideInfoDao or FilePersistence) and read it back. They then log in as another seeded user and
 * assert that this user sees either nothing or its own value. The area test needs no login: it
 * queries AreaDatabase and TownDao directly, then drives the three NumberPicker columns of
 * AreaPicker's dialog with the pickers and turn helpers and checks what the dialog hands to its
 * callback.
 */
package com.brivavik.cloudoor.data;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.LoginActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.database.bean.CommonRideSetting;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.database.bean.LocationPair;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.GoodStore;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.database.dao.TownDao;
import com.brivavik.cloudoor.database.dao.UserConfig;
import com.brivavik.cloudoor.database.tables.AreaDatabase;
import com.brivavik.cloudoor.network.bean.DownloadDoorBean;
import com.brivavik.cloudoor.network.bean.meta.DoorAuth;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.AreaPicker;
import com.brivavik.cloudoor.util.FilePersistence;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local stores the screens rest on: account, per-user config, keys, cart, rides, areas, files. */
@RunWith(CloudoorTestRunner.class)
public class LocalStoresTest {

    /**
     * As a JUnit rule it wraps every test method in this class; logIn and waitFor are used under
     * it.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * The single context handed to every store constructor and AreaDatabase call in this class.
     */
    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAccountStoreKeepsOneCurrentUserAndItsLocalZoneChoiceAcrossLogins() throws Exception {
        // User 10001 comes with two level-one zones and at least one with Wi-Fi, so index 1 is
        // accepted as the new default.
        logIn("13800000001", "123456");
        AccountDao accounts = AccountDao.getInstance();
        assertEquals(2, accounts.getCurrentAccount().l1Zones.size());
        assertTrue(accounts.hasWifiZone());
        assertTrue(accounts.updateDefaultZoneIndex(1));

        // With no current account, updateDefaultZoneIndex has nothing to write to and returns
        // false, even for index 0.
        accounts.clearLastLogin();
        assertNull(accounts.getCurrentAccount());
        assertFalse(accounts.updateDefaultZoneIndex(0));

        // A different user starts at index 0, so the index chosen above did not leak into this
        // account.
        logIn("13800000003", "abcdef");
        assertEquals("10003", accounts.getCurrentAccount().userId);
        assertEquals(0, accounts.getCurrentAccount().defaultZoneIndex);
        assertFalse(accounts.hasWifiZone());

        // Logging back in as the first user gives index 1 again, so the choice outlives
        // clearLastLogin and another user's login.
        logIn("13800000001", "123456");
        assertEquals("10001", accounts.getCurrentAccount().userId);
        assertEquals(1, accounts.getCurrentAccount().defaultZoneIndex);
    }

    @Test
    public void settingsSwitchesAreKeptInUserConfigForEachUser() throws Exception {
        logIn("13800000001", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click lands on the row layout, not the switch itself; the flag starts true for these
        // users, so one click leaves it false.
        settings.findViewById(R.id.shake_open_door_layout).performClick();
        assertFalse(new UserConfig(context()).getFlag(UserConfig.shakeKey));

        // The second user's screen and flag still read true, so the first user's change was stored
        // for that user only.
        logIn("13800000002", "654321");
        Activity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) other.findViewById(R.id.shake_open_door_sc)).isChecked());
        assertTrue(new UserConfig(context()).getFlag(UserConfig.shakeKey));
    }

    @Test
    public void theDoorDownloadReplacesTheUsersKeysInMyKeyDaoAndFlagsNewKeys() throws Exception {
        logIn("13800000001", "123456");
        // A one-element array lets the anonymous listener pass the reply back; waitFor polls until
        // it is filled.
        final DownloadDoorBean[] answer = new DownloadDoorBean[1];
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onDoorDownload(int result, DownloadDoorBean data) {
                answer[0] = data;
            }
        };
        // Registered before sendDownloadDoor so that the reply reaches this listener.
        CloudoorApi.getInstance().addListener(listener);
        CloudoorApi.getInstance().sendDownloadDoor();
        waitFor(() -> answer[0] != null);

        // Collects the door ids the server returned and whether any of their zones has Wi-Fi, to
        // compare with what MyKeyDao kept.
        Set<String> served = new HashSet<String>();
        boolean wifi = false;
        for (DoorAuth auth : answer[0].getDoorAuths()) {
            served.add(auth.getDoorId());
            wifi |= auth.getL1Zone() != null && auth.getL1Zone().isWifiEnabled();
        }
        MyKeyDao keys = new MyKeyDao(context());
        assertTrue(keys.countKeys() > 0);
        // No stored key may lie outside the served set, so nothing from an earlier key list
        // survives the download.
        for (MyOwnKey key : keys.getAllKeys()) {
            assertTrue(served.contains(key.doorId));
        }
        assertEquals(wifi, keys.hasWifiEnabledKey());
        // The same download also raises the newKeys flag in UserConfig for the current user.
        assertTrue(new UserConfig(context()).getFlag(UserConfig.newKeys));

        // After switching to user 10003 the key store reports zero keys; the first user's keys are
        // not visible.
        logIn("13800000003", "abcdef");
        assertEquals(0, new MyKeyDao(context()).countKeys());
        CloudoorApi.getInstance().removeListener(listener);
    }

    /**
     * Builds a cart good whose ids drive its merchant name, title and photo URL. The prices are
     * fixed at 1200 original, 990 now and 100 shipping, so a test can check which price the store
     * keeps.
     */
    static Good good(String merchantId, String goodId, boolean valid) {
        Good good = new Good();
        good.setMerchantId(merchantId);
        good.setMerchantName("Shop " + merchantId);
        good.setGoodId(goodId);
        good.setTitle("Good " + goodId);
        good.setPriceOrg(1200);
        good.setPriceNow(990);
        good.setShippingCost(100);
        good.setPhotoUrls(Arrays.asList("http://127.0.0.1/p/" + goodId + ".png"));
        good.setValid(valid);
        return good;
    }

    @Test
    public void theCartStoreCountsListsAndDeletesEachUsersValidGoods() throws Exception {
        logIn("13800000001", "123456");
        GoodStore cart = new GoodStore(context());
        // As GroupPurchaseItemDetailFragment adds to the cart: save a new good, else count it up.
        cart.saveGood(good("m1", "g1", true));
        // g3 is saved with valid set to false, so the two valid goods counted below are g1 and g2.
        cart.saveGood(good("m2", "g2", true));
        cart.saveGood(good("m2", "g3", false));
        // A good saved once starts at count 1. updateGoodCount sets the count outright: passing 1
        // + 1 leaves 2, not 3.
        LocalGood first = cart.getValidGoodsByMerchant("m1").get(0);
        assertEquals(1, first.getCount());
        assertTrue(cart.updateGoodCount("m1", "g1", first.getCount() + 1));

        List<LocalGood> valid = cart.getValidGoods();
        assertEquals(2, valid.size());
        LocalGood g1 = cart.getValidGoodsByMerchant("m1").get(0);
        assertEquals(2, g1.getCount());
        assertEquals(990, g1.getPriceNow());
        assertEquals(Arrays.asList("http://127.0.0.1/p/g1.png"), g1.getPhotoUrls());
        // getMerchants returns one map per merchant; merging their keys gives the merchant ids,
        // here m1 and m2.
        Set<String> merchants = new HashSet<String>();
        for (Map<String, String> merchant : cart.getMerchants()) {
            merchants.addAll(merchant.keySet());
        }
        assertEquals(new HashSet<String>(Arrays.asList("m1", "m2")), merchants);

        // Deleting m1's only good leaves that merchant with no valid goods, which the store
        // reports as null, not as an empty list.
        assertTrue(cart.deleteGood("m1", "g1"));
        assertNull(cart.getValidGoodsByMerchant("m1"));

        // Another user's cart is empty, and getValidGoods reports that as null as well.
        logIn("13800000002", "654321");
        assertNull(new GoodStore(context()).getValidGoods());
    }

    @Test
    public void rideSettingsAreStoredPerUserAndRoleAndCanBeSwitchedOff() throws Exception {
        logIn("13800000001", "123456");
        RideInfoDao rides = new RideInfoDao(context());
        // Saved for role 1 with riding on; the work time and address come back both in the role
        // record and through getCommonRideSetting.
        rides.saveRideInfo(new RideInfo("s1", 1, "2026-12-01 08:00:00", true, "08:00", "18:30",
                "Sunshine Garden", "Bao'an", "Xixiang", 15, "粤B12345", "BYD Qin"));
        // Nothing was saved for role 2, so its lookup is null.
        assertNull(rides.getRideInfo(2));
        assertTrue(rides.isRideEnabled(1));
        RideInfo stored = rides.getRideInfo(1);
        assertEquals("s1", stored.getSocialId());
        assertEquals("粤B12345", stored.getCarLicense());
        CommonRideSetting common = rides.getCommonRideSetting();
        assertEquals("08:00", common.getWorkTime());
        assertEquals("Sunshine Garden", common.getAddress());

        // Switching role 1 off is persisted: a fresh RideInfoDao reads it back as disabled.
        rides.setRideEnabled(1, "s1", false);
        assertFalse(new RideInfoDao(context()).isRideEnabled(1));

        // The second user has neither a role-1 record nor common ride settings.
        logIn("13800000002", "654321");
        assertNull(new RideInfoDao(context()).getRideInfo(1));
        assertNull(new RideInfoDao(context()).getCommonRideSetting());
    }

    /**
     * Walks the view tree depth first and adds every NumberPicker to into in child order. The test
     * takes that order as province, city, district.
     */
    static List<NumberPicker> pickers(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Turns a picker to a row as a finger would: the value, then its listener. */
    static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // setValue by itself does not notify. The listener is fetched from Robolectric's shadow
        // and called with the old and new values, as a scroll would.
        ShadowNumberPicker shadow = org.robolectric.shadow.api.Shadow.extract(picker);
        shadow.getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void theAreaTablesAnswerNamesIdsTownsAndThePickerReportsTheRowsShown() throws Exception {
        // getAreaNames maps province, city and district ids 44, 3, 6 to the short names asserted
        // here.
        assertArrayEquals(new String[]{"广东", "深圳", "宝安"}, AreaDatabase.getAreaNames(context(), 44, 3, 6));
        // getAreaIds goes from full names back to ids; an empty district name yields 0 for the
        // district.
        assertArrayEquals(new int[]{44, 3, 5}, AreaDatabase.getAreaIds(context(), "广东省", "深圳市", "南山区"));
        assertArrayEquals(new int[]{44, 19, 0}, AreaDatabase.getAreaIds(context(), "广东省", "东莞市", ""));
        assertEquals(3, AreaDatabase.getProvinces(context()).length);
        assertEquals(3, AreaDatabase.getCities(context(), 44).length);
        assertEquals(Arrays.asList("新安街道", "西乡街道", "福永街道", "沙井街道"),
                new TownDao(context()).getTownNames(44, 3, 6));
        // City 19 with district 0 has no towns, and the answer is an empty list rather than null.
        assertTrue(new TownDao(context()).getTownNames(44, 19, 0).isEmpty());

        // A set-up activity hosts the picker dialog, and ShadowDialog.getLatestDialog returns the
        // dialog it shows.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final LocationPair[][] picked = new LocationPair[1][];
        new AreaPicker().show2(activity, (province, city, district) -> picked[0] = new LocationPair[]{province, city, district});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = pickers(dialog.getWindow().getDecorView(), new ArrayList<NumberPicker>());
        assertEquals(3, columns.size());
        // The district is turned first and the province next, so the province change must rebuild
        // the city and district rows. The city is turned last and leaves a district column with a
        // single row.
        turn(columns.get(2), 2);          // Beijing, Beijing, Chaoyang
        turn(columns.get(0), 2);          // Guangdong: Guangzhou, Tianhe
        turn(columns.get(1), 2);          // Dongguan, which has one district row
        // The visible row is read by indexing the displayed values with the picker's current
        // value.
        assertEquals("东莞", columns.get(2).getDisplayedValues()[columns.get(2).getValue()]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the main looper is run
        // before picked is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The province and city keys are 44 and 19, and the district is not null: its value
        // repeats the city name shown in the single row.
        assertEquals(44, picked[0][0].key);
        assertEquals(19, picked[0][1].key);
        assertNotNull(picked[0][2]);
        assertEquals("东莞", picked[0][2].value);
    }

    @Test
    public void persistedFilesBelongToTheAccount() throws Exception {
        logIn("13800000001", "123456");
        // The anonymous TypeToken subclass captures List<String> as a Type for Gson, which
        // saveObject and loadObject take.
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        assertTrue(FilePersistence.saveObject(Arrays.asList("门禁", "Sunshine Garden"), listType, "recent_doors"));

        // After the switch, the same name loads nothing, through either the typed loader or the
        // string loader.
        logIn("13800000002", "654321");
        assertNull(FilePersistence.loadObject(listType, "recent_doors"));
        assertNull(FilePersistence.loadString("recent_doors"));
    }
}
