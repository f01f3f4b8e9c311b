/*
 * These tests cover the settings rows for the first seed user. openSettings logs in and builds
 * SettingsActivity directly, while openSettingsFromHome goes through home's drawer as the app
 * does. The tests check the switches, which must be saved in UserConfig and shown again by a new
 * screen, and a password change that must reach the server. They also check the about screen's
 * version, taken from the manifest's VERSION meta-data, and sharing to WeChat, seen in the
 * UMSocialService log. Update checks are tested both with the app current and with a newer version
 * that is fetched into the cache directory and handed to an install intent. The share and update
 * tests set system properties before the tap and clear them in finally, so later tests start
 * without them.
 */
package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AboutUsActivity;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.ResetPasswordActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.database.dao.UserConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.shell.ShellScreens.idle;
import static com.brivavik.cloudoor.shell.ShellScreens.message;
import static com.brivavik.cloudoor.shell.ShellScreens.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's jobs, for a signed-in user. */
@RunWith(CloudoorTestRunner.class)
public class SettingsJobsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Logs in as the first seed user and opens settings. */
    private Activity openSettings() throws Exception {
        logIn("13800000001", "123456");
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Logs in as the first seed user and opens settings as the app does, from home's drawer. */
    private Activity openSettingsFromHome() throws Exception {
        final Activity login = startLogIn("13800000001", "123456");
        waitFor(() -> nextScreen(login) != null);
        HomeActivity home = ShellScreens.openHome(shadowOf(login).getNextStartedActivity()).get();
        home.findViewById(R.id.setting_tv).performClick();
        idle(300);
        // Checking the class before openNext confirms that the drawer row started settings, not
        // some other screen.
        assertEquals(SettingsActivity.class, nextScreen(home));
        return openNext(home);
    }

    private static String string(int res) {
        // Reads from the application rather than an activity, so it serves any screen, including
        // one that is finishing.
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void settingsSwitchesAreKeptForTheAccountAndShownAgain() throws Exception {
        Activity settings = openSettingsFromHome();
        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.push_message_sc);
        SwitchCompat shake = (SwitchCompat) settings.findViewById(R.id.shake_open_door_sc);
        SwitchCompat sound = (SwitchCompat) settings.findViewById(R.id.open_door_sound_sc);
        SwitchCompat lock = (SwitchCompat) settings.findViewById(R.id.lock_screen_open_door_sc);
        // All four switches start on for an account that has not changed them.
        assertTrue(push.isChecked() && shake.isChecked() && sound.isChecked() && lock.isChecked());

        // A tap on the whole row flips its switch; a tap on a switch flips that one.
        settings.findViewById(R.id.push_message_layout).performClick();
        // The row's click and the switch's own click each flip one switch, leaving shake and lock
        // on for contrast.
        sound.performClick();
        assertFalse(push.isChecked());
        assertFalse(sound.isChecked());

        // A new UserConfig on the same context reads back what the two taps saved, so the change
        // is stored and not only shown.
        UserConfig config = new UserConfig(settings);
        assertFalse(config.getFlag(UserConfig.notifyKey));
        assertFalse(config.getFlag(UserConfig.soundKey));
        assertTrue(config.getFlag(UserConfig.shakeKey));
        assertTrue(config.getFlag(UserConfig.lockScreenOpenDoorKey));

        // A second SettingsActivity built from scratch must show the saved states: push and sound
        // off, shake and lock on.
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.push_message_sc)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.open_door_sound_sc)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.shake_open_door_sc)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.lock_screen_open_door_sc)).isChecked());
    }

    @Test
    public void changePasswordFromSettingsStoresTheNewPassword() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.set_password_layout).performClick();
        assertEquals(ResetPasswordActivity.class, nextScreen(settings));
        final Activity change = openNext(settings);

        ((EditText) change.findViewById(R.id.new_password_input)).setText("changed1");
        ((EditText) change.findViewById(R.id.repeat_new_password_input)).setText("changed1");
        change.findViewById(R.id.finish_btn).performClick();
        // The screen finishes only once the change is done, so the server is checked after this
        // wait.
        waitFor(change::isFinishing);
        assertEquals("changed1", app.server.state.byId("users", "mobile", "13800000001").get("password").getAsString());
        assertEquals(string(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionTheAppDeclares() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.about_us_layout).performClick();
        assertEquals(AboutUsActivity.class, nextScreen(settings));
        Activity about = openNext(settings);
        // The expected version is the VERSION entry of the application's meta-data, read through
        // the package manager.
        String declared = about.getPackageManager().getApplicationInfo(about.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getString("VERSION");
        assertNotNull(declared);
        assertEquals(declared, ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
    }

    @Test
    public void shareTheAppPostsTheShareLinkToWeChat() throws Exception {
        // This property gives the share link, which the log is later searched for.
        System.setProperty("umeng.online.share_link", "http://share.test/cloudoor");
        try {
            Activity settings = openSettings();
            // Clearing the log first means only entries from this tap are searched.
            ShadowLog.clear();
            settings.findViewById(R.id.share_layout).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 0 is the first share target in the dialog's list; the log check below expects
            // WEIXIN from it.
            dialog.getListView().performItemClick(null, 0, 0);
            idle(100);
            assertFalse(dialog.isShowing());
            assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
            boolean posted = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
                // The |= keeps posted true once any entry matches, so a single matching post
                // anywhere in the tag's log is enough.
                posted |= item.msg.startsWith("shared to WEIXIN:") && item.msg.contains("url=http://share.test/cloudoor");
            }
            assertTrue(posted);
        } finally {
            // Clearing the property in finally keeps it from leaking into later tests even when an
            // assert fails.
            System.clearProperty("umeng.online.share_link");
        }
    }

    @Test
    public void checkForUpdateSaysThisIsTheLatestVersion() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.check_update_layout).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // With no update properties set, the dialog reports the latest-version message.
        assertEquals(string(R.string.latest_version_now), message(dialog));
    }

    @Test
    public void checkForUpdateFetchesTheNewerVersionAndInstallsIt() throws Exception {
        // createTempFile adds a random part between "cloudoor-2" and ".apk". The file holds three
        // bytes so the copy's size can be checked.
        File apk = File.createTempFile("cloudoor-2", ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Version "2" and the path to the temp file describe the update the check offers.
        System.setProperty("umeng.update.version", "2");
        System.setProperty("umeng.update.file", apk.getPath());
        try {
            Activity settings = openSettings();
            settings.findViewById(R.id.check_update_layout).performClick();
            idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Version 2 is available.", message(dialog));
            // android.R.id.button1 is the dialog's positive button, which accepts the update.
            dialog.findViewById(android.R.id.button1).performClick();
            idle(100);
            // The fetched copy is expected in the activity's cache directory under the temp file's
            // own name.
            File fetched = new File(settings.getCacheDir(), apk.getName());
            assertEquals(Uri.fromFile(fetched), shadowOf(settings).getNextStartedActivity().getData());
            // Three bytes, as written above, show the whole file was copied.
            assertEquals(3, Files.readAllBytes(fetched.toPath()).length);
        } finally {
            System.clearProperty("umeng.update.version");
            System.clearProperty("umeng.update.file");
        }
    }
}
