/*
 * Sends requests through CloudoorApi to the test server held by the AppTestSupport rule, and
 * checks where results and errors arrive. One test logs in and changes the user's nickname on the
 * server. It then opens TestActivity to fetch the profile and checks the screen, AccountDao and
 * the thread that runs the listener. The other two check the ErrorMessages text shown when a
 * request goes out without login, and when the server is stopped during login.
 */
package com.brivavik.cloudoor.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.TestActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.meta.UserBasicInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.ErrorMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;


import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request flow: CloudoorApi, a request2 class, its wrapper, HttpEngine, the backend stand-in,
 * the envelope and the ResponseListener callback on the main thread.
 */
@RunWith(CloudoorTestRunner.class)
public class RequestFlowTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Logs in through LoginActivity and answers that screen, with home already taken off. */
    static Activity loggedIn(String mobile, String password) throws Exception {
        // waitFor holds until LoginActivity has started its next screen. Reading that intent off
        // the shadow consumes it, so the one openNext reads later is the one TestActivity.start
        // sends.
        final Activity login = startLogIn(mobile, password);
        waitFor(() -> nextScreen(login) != null);
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    @Test
    public void theProfileReachesItsScreenAndTheAccountStoreOnTheMainThread() throws Exception {
        Activity login = loggedIn("13800000001", "123456");
        // The nickname changes on the server only after login, so finding it on screen and in
        // AccountDao shows the profile request fetched it.
        app.server.state.byId("users", "mobile", "13800000001").addProperty("nickname", "Old Zhang");
        // Records the thread onUserInfo runs on, compared at the end with the main looper's
        // thread.
        final Thread[] callbackThread = new Thread[1];
        ResponseListener watcher = new ResponseListener() {
            @Override
            public void onUserInfo(int result, UserBasicInfo data) {
                callbackThread[0] = Thread.currentThread();
            }
        };
        CloudoorApi.getInstance().addListener(watcher);

        TestActivity.start(login, TestActivity.TYPE_FIRST);
        final Activity screen = openNext(login);
        final TextView content = (TextView) screen.findViewById(R.id.content_tv);
        // The screen fills in asynchronously, so the test polls until the new nickname appears.
        waitFor(() -> content.getText().toString().contains("Old Zhang"));
        assertTrue(content.getText().toString().contains("13800000001"));
        assertEquals("Old Zhang", AccountDao.getInstance().getCurrentAccount().nickname);
        assertSame(Looper.getMainLooper().getThread(), callbackThread[0]);
    }

    @Test
    public void aRequestWithoutLoginGetsTheNotLoggedInNoticeInsteadOfItsOwnText() throws Exception {
        // Collecting starts before the screen is built, so a notice raised during setup is caught.
        ErrorTexts texts = ErrorTexts.listen();
        // TestActivity is built directly with its type extra and no one logged in, so its first
        // request goes out without a session.
        Intent intent = new Intent().putExtra("type", TestActivity.TYPE_FIRST);
        Activity screen = org.robolectric.Robolectric.buildActivity(TestActivity.class,
                intent.setClassName("com.brivavik.cloudoor", TestActivity.class.getName())).setup().get();
        waitFor(() -> texts.notice != null);
        assertEquals(ErrorMessages.NOT_LOGGED_IN, texts.notice);
        // No text is recorded for request 262 and the content view stays empty: the generic notice
        // takes the place of that request's own text.
        assertNull(texts.of(262));
        assertEquals("", ((TextView) screen.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aServerThatCannotBeReachedGivesTheNetworkTextToTheRequestsScreen() throws Exception {
        // With the server stopped before login, the login request fails; the toast carries
        // NETWORK_ERROR and no account is stored.
        app.server.stop();
        startLogIn("13800000001", "123456");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ErrorMessages.NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(AccountDao.getInstance().getCurrentAccount());
    }
}
