/*
 * Tests the QR code features in home's drawer. The "my QR code" dialog is checked by reading its
 * bitmap back with the ZXing reader and decoding the Base64 JSON inside. Scanning is checked by
 * answering the capture screen's request with a made-up result. Home hands the scanned text on to
 * the recent chat list, and that list's reaction is checked for each kind of code: a user code, a
 * public zone, a private zone and text that is not a code.
 */
package com.brivavik.cloudoor.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.widget.ImageView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.qrcode.CaptureActivityAnyOrientation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.home.HomeScreens.idle;
import static com.brivavik.cloudoor.home.HomeScreens.idleFor;
import static com.brivavik.cloudoor.home.HomeScreens.next;
import static com.brivavik.cloudoor.home.HomeScreens.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My QR code (drawer) and scanning a QR code (drawer). */
@RunWith(CloudoorTestRunner.class)
public class QrCodeTest {

    /**
     * A new instance for each test gives each test its own rule and server state.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** What a QR code's picture holds, read back as a scanner would. */
    static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // getPixels fills the array row by row with ARGB values, which is the layout
        // RGBLuminanceSource reads. QRCodeReader.decode throws if it finds no code in the picture.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(binary).getText();
    }

    static String code(String json) {
        // NO_WRAP keeps the Base64 on one line, as a scanned code's text would be. getBytes uses
        // the platform's default charset.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /** Taps scan in the drawer and answers the capture screen with the scanned text. */
    static void scan(HomeActivity home, String contents) {
        home.findViewById(R.id.scan_tv).performClick();
        // Drawer actions are delayed, so the looper must run past the delay before the capture
        // request exists.
        idleFor(300);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivityAnyOrientation.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, capture.requestCode);
        Intent started = shadowOf(home).peekNextStartedActivity();
        // If the same capture intent is also in the plain started queue, it is taken off there
        // too. Otherwise a later next(home) would return it instead of the intent home forwards.
        if (started != null && started.filterEquals(capture.intent)) {
            shadowOf(home).getNextStartedActivity();
        }
        // The result comes back under SCAN_RESULT, the extra the ZXing integration reads the
        // scanned text from.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        idle();
    }

    /** Scans in the drawer and opens the recent chat list, which home hands the code on to. */
    static Activity scanIntoChatList(HomeActivity home, String contents) {
        scan(home, contents);
        Intent forwarded = next(home);
        assertEquals(RecentChatListActivity.class.getName(), forwarded.getComponent().getClassName());
        // The forwarded intent carries the code; building the list activity from it with setup
        // runs its handling of the code.
        Activity list = Robolectric.buildActivity(RecentChatListActivity.class, forwarded).setup().get();
        idle();
        return list;
    }

    @Test
    public void myQrCodeShowsMyUserId() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        home.findViewById(R.id.qr_code_tv).performClick();
        idleFor(300);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("QRCodeDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        ImageView image = (ImageView) dialog.getView().findViewById(R.id.qr_code_iv);
        String contents = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The code's text is Base64 of UTF-8 JSON; type "1" marks a user code, and userId must be
        // the logged-in user.
        JsonObject qr = JsonParser.parseString(new String(Base64.decode(contents, Base64.DEFAULT), "UTF-8")).getAsJsonObject();
        assertEquals("1", qr.get("type").getAsString());
        assertEquals("10001", qr.get("userId").getAsString());
    }

    @Test
    public void scanningAUsersCodeOpensTheUserAndAPublicZonesCodeAuthorizesMeThere() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        Intent user = next(scanIntoChatList(home, code("{\"type\":\"1\",\"userId\":\"10002\"}")));
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("10002", user.getExtras().get("userId"));

        scanIntoChatList(home, code("{\"type\":\"2\",\"l1ZoneId\":\"20003\"}"));
        waitFor(() -> "Authorization requested".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one temporary authorization exists for this user, so the public zone code
        // created a single request for zone 20003.
        assertEquals(1, app.server.state.where("tempAuths", "userId", "10001").size());
        assertEquals("20003", app.server.state.where("tempAuths", "userId", "10001").get(0).get("l1ZoneId").getAsString());
    }

    @Test
    public void aPrivateZonesCodeShowsTheServersTextAndAnUnknownCodeIsNotRecognized() throws Exception {
        HomeActivity home = openHome("13800000001", "123456");
        // Zone 20002 does not allow this request, so the server rejects it. No authorization row
        // appears, and the toast carries the server's text rather than the success message.
        scanIntoChatList(home, code("{\"type\":\"2\",\"l1ZoneId\":\"20002\"}"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(app.server.state.table("tempAuths").isEmpty());
        String serverText = ShadowToast.getTextOfLatestToast();
        assertTrue(serverText, !serverText.isEmpty() && !"Authorization requested".equals(serverText));

        // Text that is not Base64 JSON gets the "not recognized" toast, and the list starts no
        // screen.
        Activity list = scanIntoChatList(home, "http://example.com/not-ours");
        assertEquals("The code could not be recognized", ShadowToast.getTextOfLatestToast());
        assertNull(next(list));
    }
}
