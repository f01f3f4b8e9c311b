/*
 * These tests drive HomeActivity under Robolectric after a real log-in against the test backend,
 * then hand it further intents to check how it reacts. logInToHome starts the log-in screen, waits
 * until it has started its next screen, and builds HomeActivity from that same intent. deliver
 * then passes a new intent to the running activity. One test checks that a conflict extra or a
 * removed-account extra clears the stored account and leads to WelcomeActivity; the other checks
 * that the door-region action moves the pager to the key tab and keeps the account.
 */
package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.WelcomeActivity;
import com.brivavik.cloudoor.chat.ChatIntentKeys;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.HomeFragment;
import com.brivavik.cloudoor.util.NotificationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.shell.ShellScreens.idle;
import static com.brivavik.cloudoor.shell.ShellScreens.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What HomeActivity takes besides its start: the sign-out extras and the door-region action. */
@RunWith(CloudoorTestRunner.class)
public class HomeShellTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Returns the controller rather than the activity, so deliver can pause, re-intent and resume
     * this same instance.
     */
    private ActivityController<HomeActivity> logInToHome(String mobile, String password) throws Exception {
        final Activity login = startLogIn(mobile, password);
        // Log-in finishes through the backend, so this polls until a next screen exists; reading
        // getNextStartedActivity sooner would give null.
        waitFor(() -> nextScreen(login) != null);
        return openHome(shadowOf(login).getNextStartedActivity());
    }

    private static void deliver(ActivityController<HomeActivity> home, Intent intent) {
        // Pausing before newIntent and resuming after mirrors the lifecycle Android runs around
        // onNewIntent. idle(100) then lets posted work, such as a toast or a page change, run
        // before the asserts read it.
        home.pause().newIntent(intent).resume();
        idle(100);
    }

    @Test
    public void aConflictOrARemovedAccountSignsOutToWelcome() throws Exception {
        ActivityController<HomeActivity> home = logInToHome("13800000001", "123456");
        deliver(home, new Intent(home.get(), HomeActivity.class).putExtra("conflict", true));
        assertEquals(home.get().getString(R.string.account_conflict), ShadowToast.getTextOfLatestToast());
        assertNull(AccountDao.getInstance().getCurrentAccount());
        assertTrue(home.get().isFinishing());
        Intent welcome = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The bit test accepts any other flags alongside FLAG_ACTIVITY_CLEAR_TASK, which clears
        // the task so Welcome does not sit above the signed-out home.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The chat helper starts home anew for a removed account.
        final Activity login = startLogIn("13800000002", "654321");
        waitFor(() -> nextScreen(login) != null);
        // The extra is put on the intent log-in started, so home sees it when it is created rather
        // than through onNewIntent.
        Intent removed = shadowOf(login).getNextStartedActivity().putExtra(ChatIntentKeys.ACCOUNT_REMOVED, true);
        HomeActivity second = openHome(removed).get();
        assertEquals(second.getString(R.string.account_removed), ShadowToast.getTextOfLatestToast());
        assertNull(AccountDao.getInstance().getCurrentAccount());
        assertEquals(WelcomeActivity.class, nextScreen(second));
    }

    @Test
    public void theInDoorRegionNotificationOpensTheKeyTab() throws Exception {
        ActivityController<HomeActivity> home = logInToHome("13800000001", "123456");
        ViewPager pages = (ViewPager) home.get().findViewById(R.id.home_viewpager);
        // Page 2 is chosen so the pager starts away from the key tab. The later assert only proves
        // a move if TAB_KEY is not 2.
        pages.setCurrentItem(2);
        idle(100);
        deliver(home, new Intent(home.get(), HomeActivity.class).setAction(NotificationHelper.ACTION_IN_DOOR_REGION));
        assertEquals(HomeFragment.TAB_KEY, pages.getCurrentItem());
        // Unlike the sign-out extras, the region action leaves the account stored.
        assertNotNull(AccountDao.getInstance().getCurrentAccount());
    }
}
