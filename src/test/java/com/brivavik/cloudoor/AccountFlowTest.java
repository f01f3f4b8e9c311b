/*
 * Each test drives the app's real activities under Robolectric, with the AppTestSupport rule
 * starting the backend server before the test and stopping it after. Navigation is checked by
 * peeking at the intent an activity started (nextScreen), not by opening the next screen. waitFor
 * pumps the main looper until answers from other threads arrive. Login state is read back from
 * AccountDao's current account.
 */
package com.brivavik.cloudoor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.activity.SplashActivity;
import com.brivavik.cloudoor.activity.WelcomeActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.util.ErrorMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in and log out, through the app's own screens, against the backend stand-in. */
@RunWith(CloudoorTestRunner.class)
public class AccountFlowTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void firstLaunchAsksForAShortcutAndShowsWelcome() throws Exception {
        // On first launch, the splash is expected to broadcast the launcher's install-shortcut
        // action. The loop ORs over every recorded broadcast, so other broadcasts and their order
        // do not matter.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        boolean shortcut = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
        }
        assertTrue(shortcut);
        // The splash moves on only after its own delay or an async answer, so checking at once
        // would see null.
        waitFor(() -> nextScreen(splash) != null);
        assertEquals(WelcomeActivity.class, nextScreen(splash));
    }

    @Test
    public void logInWithTheRightPasswordOpensHomeAndTheNextLaunchGoesThere() throws Exception {
        final Activity login = startLogIn("13800000001", "123456");
        waitFor(() -> nextScreen(login) != null);
        assertEquals(HomeActivity.class, nextScreen(login));
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        assertNotNull(account);
        assertEquals("13800000001", account.mobile);

        // A second splash in the same sandbox sees the stored account and goes straight to home.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> nextScreen(splash) != null);
        assertEquals(HomeActivity.class, nextScreen(splash));
    }

    @Test
    public void logInWithAWrongPasswordShowsTheServersMessageAndEmptyFieldsCannotLogIn() throws Exception {
        final Activity login = startLogIn("13800000001", "wrong-password");
        // The toast must match ErrorMessages.LOGIN_FAILED. After that, no screen has been started
        // and no account has been stored.
        waitFor(() -> ErrorMessages.LOGIN_FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextScreen(login));
        assertNull(AccountDao.getInstance().getCurrentAccount());

        Activity empty = startLogIn("13800000001", "");
        // With an empty password the button is disabled, so startLogIn's click has no effect; the
        // test checks the enabled state directly.
        assertFalse(empty.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void logOutFromSettingsReturnsToWelcome() throws Exception {
        logIn("13800000001", "123456");
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logging out needs two steps: the settings row opens a confirmation dialog, and only its
        // positive button performs the logout.
        settings.findViewById(R.id.login_out_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> nextScreen(settings) != null);
        assertEquals(WelcomeActivity.class, nextScreen(settings));
        assertNull(AccountDao.getInstance().getCurrentAccount());
    }
}
