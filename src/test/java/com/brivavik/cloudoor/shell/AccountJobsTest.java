/*
 * Each test starts a real screen with Robolectric and clicks through to an account screen. It
 * requests an SMS code from app.server and types in the six-digit code read from that server's SMS
 * log, then submits. It waits until the screen has started another activity and checks which one
 * it is, then checks the server's user records and the locally stored current account.
 */
package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.LoginActivity;
import com.brivavik.cloudoor.activity.LoginByVCActivity;
import com.brivavik.cloudoor.activity.RegisterActivity;
import com.brivavik.cloudoor.activity.ResetPasswordActivity;
import com.brivavik.cloudoor.activity.VerifyMobileActivity;
import com.brivavik.cloudoor.activity.WelcomeActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.shell.ShellScreens.pauseAsAPerson;
import static com.brivavik.cloudoor.shell.ShellScreens.requestCode;
import static com.brivavik.cloudoor.shell.ShellScreens.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in by SMS code and reset a forgotten password, from the screens that lead there. */
@RunWith(CloudoorTestRunner.class)
public class AccountJobsTest {

    /**
     * The rule supplies app.server, whose user state and SMS log these tests read and assert on.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void registerWithAnSmsCodeCreatesTheAccountAndOpensHomeSignedIn() throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist and can
        // be clicked.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.register_btn).performClick();
        // nextScreen gives the class of the activity the screen started, or null before one is
        // started, as the waitFor checks below rely on.
        assertEquals(RegisterActivity.class, nextScreen(welcome));
        final Activity register = openNext(welcome);

        String mobile = "13900000009";
        // requestCode returns only after the server's SMS count has grown and the success toast
        // shows, so the smsCode on the next line reads this request's code.
        requestCode(register, app.server, mobile);
        ((EditText) register.findViewById(R.id.verify_code_input)).setText(smsCode(app.server, mobile));
        ((EditText) register.findViewById(R.id.password_input)).setText("abc123");
        // The mobile, code and password typed in must leave the register button enabled before the
        // click.
        assertTrue(register.findViewById(R.id.register_btn).isEnabled());
        register.findViewById(R.id.register_btn).performClick();

        // Polls until the screen has started an activity, because the click alone does not start
        // one.
        waitFor(() -> nextScreen(register) != null);
        assertEquals(HomeActivity.class, nextScreen(register));
        // Looks up the user record whose mobile field matches the typed number. Null here would
        // mean registration created no account.
        JsonObject user = app.server.state.byId("users", "mobile", mobile);
        assertNotNull(user);
        // The server keeps the password exactly as typed.
        assertEquals("abc123", user.get("password").getAsString());
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        assertNotNull(account);
        assertEquals(mobile, account.mobile);
        // The signed-in account must carry the userId the server assigned.
        assertEquals(user.get("userId").getAsString(), account.userId);
    }

    @Test
    public void logInBySmsCodeOpensHomeAsThatAccount() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sms_login_btn).performClick();
        assertEquals(LoginByVCActivity.class, nextScreen(login));
        final Activity byCode = openNext(login);

        requestCode(byCode, app.server, "13800000002");
        ((EditText) byCode.findViewById(R.id.verify_code_input)).setText(smsCode(app.server, "13800000002"));
        // The app drops a toast that comes less than a second after its last one, and the
        // code-sent toast has just shown. Pausing lets the login_success toast checked below
        // appear.
        pauseAsAPerson();
        byCode.findViewById(R.id.login_btn).performClick();

        waitFor(() -> nextScreen(byCode) != null);
        assertEquals(HomeActivity.class, nextScreen(byCode));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The test expects 13800000002 to belong to user 10002 on the server.
        assertEquals("10002", AccountDao.getInstance().getCurrentAccount().userId);
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_btn).performClick();
        assertEquals(VerifyMobileActivity.class, nextScreen(login));
        final Activity verify = openNext(login);

        requestCode(verify, app.server, "13800000001");
        ((EditText) verify.findViewById(R.id.verify_code_input)).setText(smsCode(app.server, "13800000001"));
        verify.findViewById(R.id.next_step_btn).performClick();
        waitFor(() -> nextScreen(verify) != null);
        assertEquals(ResetPasswordActivity.class, nextScreen(verify));
        // Kept now because receiveResult below needs the exact intent the verify screen started
        // for result.
        Intent resetIntent = shadowOf(verify).peekNextStartedActivityForResult().intent;
        final Activity reset = openNext(verify);

        ((EditText) reset.findViewById(R.id.new_password_input)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.repeat_new_password_input)).setText("newpass1");
        reset.findViewById(R.id.finish_btn).performClick();
        // The reset screen finishes once the new password is accepted. The checks below need that
        // to have happened first.
        waitFor(reset::isFinishing);
        assertEquals("newpass1", app.server.state.byId("users", "mobile", "13800000001").get("password").getAsString());
        // RESULT_OK is what the verify screen reacts to when the result is fed back to it.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // Back on the verify screen, the result closes it too, back to log in.
        shadowOf(verify).receiveResult(resetIntent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // Receiving RESULT_OK from the reset screen makes the verify screen finish as well.
        assertTrue(verify.isFinishing());

        final Activity again = startLogIn("13800000001", "newpass1");
        waitFor(() -> nextScreen(again) != null);
        // Reaching Home when logging in with newpass1 shows the server accepts the changed
        // password.
        assertEquals(HomeActivity.class, nextScreen(again));
    }
}
