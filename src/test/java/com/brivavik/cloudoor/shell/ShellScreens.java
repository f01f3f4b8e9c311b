package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.core.connection.CloudoorBleConnectionService;
import com.brivavik.cloudoor.core.connection.CloudoorWifiConnectionService;
import com.brivavik.cloudoor.stub.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the shell tests share: SMS codes from the backend stand-in, the home screen, dialogs. */
final class ShellScreens {

    /** Types the mobile, taps the screen's "get code" button and waits until the server sends it. */
    static void requestCode(Activity screen, BackendServer server, String mobile) throws Exception {
        final int sent = smsCount(server);
        ((EditText) screen.findViewById(R.id.mobile_input)).setText(mobile);
        screen.findViewById(R.id.send_verify_code_btn).performClick();
        waitFor(() -> smsCount(server) > sent);
        final String tip = screen.getString(R.string.send_verify_code_successfully_tip);
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int smsCount(BackendServer server) {
        synchronized (server.smsLog) {
            return server.smsLog.size();
        }
    }

    /** The code in the last SMS the server sent to the mobile. */
    static String smsCode(BackendServer server, String mobile) {
        Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms(mobile));
        assertTrue(m.find());
        return m.group();
    }

    /** Opens HomeActivity from the intent the app started, with the door services it binds. */
    static ActivityController<HomeActivity> openHome(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudoorBleConnectionService.class),
                Robolectric.setupService(CloudoorBleConnectionService.class).onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudoorWifiConnectionService.class),
                Robolectric.setupService(CloudoorWifiConnectionService.class).onBind(new Intent()));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle(100);
        return home;
    }

    /**
     * Waits, as a person filling in the form would, until a second has passed by the wall clock:
     * the app's fragments drop a toast that comes less than a second after their last one.
     */
    static void pauseAsAPerson() throws Exception {
        final long until = System.currentTimeMillis() + 1100;
        waitFor(() -> System.currentTimeMillis() >= until);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The message text of a dialog. */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private ShellScreens() {
    }
}
