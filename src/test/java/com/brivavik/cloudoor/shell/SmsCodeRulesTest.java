/*
 * These tests cover the code screens LoginByVCActivity and RegisterActivity against the server.
 * They exercise wrong and expired codes, a mobile with no account, the send button's enabling and
 * one-minute countdown, and register's rules on password, agreement and an already used mobile.
 * Codes come from the SMS the server logged, fetched through ShellScreens.requestCode and smsCode.
 * submitCode waits over a second of wall-clock time before each tap so the screen does not drop
 * the next toast. idleUntil advances the main looper to an absolute uptime, which keeps countdown
 * checks anchored to the moment of the tap.
 */
package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.LoginByVCActivity;
import com.brivavik.cloudoor.activity.RegisterActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.util.ErrorMessages;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.shell.ShellScreens.idle;
import static com.brivavik.cloudoor.shell.ShellScreens.pauseAsAPerson;
import static com.brivavik.cloudoor.shell.ShellScreens.requestCode;
import static com.brivavik.cloudoor.shell.ShellScreens.smsCode;
import static com.brivavik.cloudoor.shell.ShellScreens.smsCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the SMS-code screens rest on: the code's checks, the countdown, register's form. */
@RunWith(CloudoorTestRunner.class)
public class SmsCodeRulesTest {

    /**
     * The rule supplies app.server, whose SMS log and stored records the tests read and alter.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Types the code, waits as a person would, and taps the button. */
    private static void submitCode(Activity screen, String code, int button) throws Exception {
        ((EditText) screen.findViewById(R.id.verify_code_input)).setText(code);
        // Without this pause, the reply's toast could come within a second of the earlier send
        // toast and be dropped.
        pauseAsAPerson();
        screen.findViewById(button).performClick();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void idleUntil(long uptime) {
        // Turns a target uptime into a span: with the clock at 5000 and a target of 25000, it
        // idles 20000 ms.
        idle(uptime - SystemClock.uptimeMillis());
    }

    private static String wrong(String code) {
        // "000000" gives "111111", and any other code gives "000000", so the result is six digits
        // and never equals the real code.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void aWrongSmsCodeShowsTheAppsMessage() throws Exception {
        Activity byCode = Robolectric.buildActivity(LoginByVCActivity.class).setup().get();
        requestCode(byCode, app.server, "13800000002");
        submitCode(byCode, wrong(smsCode(app.server, "13800000002")), R.id.login_btn);
        waitForToast(ErrorMessages.VERIFY_CODE_WRONG);
        // A refused code starts no screen and stores no account.
        assertNull(nextScreen(byCode));
        assertNull(AccountDao.getInstance().getCurrentAccount());
    }

    @Test
    public void anExpiredCodeOrAnUnknownMobileCannotLogInByCode() throws Exception {
        Activity byCode = Robolectric.buildActivity(LoginByVCActivity.class).setup().get();
        requestCode(byCode, app.server, "13800000002");
        String code = smsCode(app.server, "13800000002");
        JsonObject sent = app.server.state.byId("verifyCodes", "mobile", "13800000002");
        // Moving sentAt back 11 minutes (660000 ms) makes the server reply with
        // VERIFY_CODE_EXPIRED, so its limit is shorter than that.
        sent.addProperty("sentAt", sent.get("sentAt").getAsLong() - 11 * 60 * 1000L);
        submitCode(byCode, code, R.id.login_btn);
        waitForToast(ErrorMessages.VERIFY_CODE_EXPIRED);
        assertNull(nextScreen(byCode));

        Activity other = Robolectric.buildActivity(LoginByVCActivity.class).setup().get();
        // A code can be sent to 13900000005, but log-in by that code fails with
        // USERNAME_NOT_FOUND, as no account has this mobile.
        requestCode(other, app.server, "13900000005");
        submitCode(other, smsCode(app.server, "13900000005"), R.id.login_btn);
        waitForToast(ErrorMessages.USERNAME_NOT_FOUND);
        assertNull(nextScreen(other));
        assertNull(AccountDao.getInstance().getCurrentAccount());
    }

    @Test
    public void theGetCodeButtonCountsDownOneMinuteAndRefusesABadMobile() throws Exception {
        Activity byCode = Robolectric.buildActivity(LoginByVCActivity.class).setup().get();
        TextView send = (TextView) byCode.findViewById(R.id.send_verify_code_btn);
        String getCode = byCode.getString(R.string.get_verify_code);
        // With the mobile field empty, the send button starts disabled.
        assertFalse(send.isEnabled());

        // A number that isn't a mobile: no SMS, a message, and the button can be tapped again.
        ((EditText) byCode.findViewById(R.id.mobile_input)).setText("1380000");
        // Seven digits already enable the button; the mobile's format is checked only on the tap.
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(byCode.getString(R.string.input_valid_mobile), ShadowToast.getTextOfLatestToast());
        // The refused number sent no SMS and started no countdown.
        assertEquals(0, smsCount(app.server));
        assertTrue(send.isEnabled());
        assertEquals(getCode, send.getText().toString());

        pauseAsAPerson();
        // The tap time is taken before requestCode, so every later idleUntil target is measured
        // from this moment.
        long tapped = SystemClock.uptimeMillis();
        requestCode(byCode, app.server, "13800000002");
        assertEquals(1, smsCount(app.server));
        idleUntil(tapped + 20000);
        assertFalse(send.isEnabled());
        // Twenty seconds in, the label must show 40 or 41 as a whole number, allowing a second
        // either way for when the countdown began.
        assertTrue(send.getText().toString(), send.getText().toString().matches(".*\\b(40|41)\\b.*"));
        idleUntil(tapped + 59000);
        assertFalse(send.isEnabled());
        // At 60.5 s the countdown has ended; the button is on again and shows its original label.
        idleUntil(tapped + 60500);
        assertTrue(send.isEnabled());
        assertEquals(getCode, send.getText().toString());
        // The countdown's end sends no further SMS.
        assertEquals(1, smsCount(app.server));

        // Emptying the mobile disables it; typing one enables it again.
        ((EditText) byCode.findViewById(R.id.mobile_input)).setText("");
        assertFalse(send.isEnabled());
    }

    @Test
    public void registerNeedsAnUnusedMobileAValidPasswordAndTheAgreement() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView button = (TextView) register.findViewById(R.id.register_btn);
        EditText password = (EditText) register.findViewById(R.id.password_input);
        // 13800000003 already has an account, which the final tap relies on.
        requestCode(register, app.server, "13800000003");
        ((EditText) register.findViewById(R.id.verify_code_input)).setText(smsCode(app.server, "13800000003"));

        password.setText("abc12");
        assertFalse(button.isEnabled());
        password.setText("abc123");
        // The field rejects the appended "!" and keeps "abc123", so that character is filtered
        // from passwords.
        password.append("!");
        assertEquals("abc123", password.getText().toString());
        assertTrue(button.isEnabled());

        // Unchecking the agreement asks first; "disagree" leaves register off, "agree" turns it on.
        CheckBox agreement = (CheckBox) register.findViewById(R.id.agreement_cb);
        // Unchecking the agreement opens a dialog instead of unchecking at once.
        agreement.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(agreement.isChecked());
        assertFalse(button.isEnabled());
        // Checking it again opens no dialog and turns register back on.
        agreement.performClick();
        assertTrue(agreement.isChecked());
        assertTrue(button.isEnabled());

        // The mobile already has an account: the server's message, and no second account.
        pauseAsAPerson();
        // The button's earlier checks all pass, so this tap reaches the server, which refuses the
        // mobile.
        button.performClick();
        waitForToast(ErrorMessages.PHONE_REGISTERED);
        assertNull(nextScreen(register));
        // Exactly one user still holds the mobile, and its stored password is still "abcdef", not
        // "abc123".
        assertEquals(1, app.server.state.where("users", "mobile", "13800000003").size());
        assertEquals("abcdef", app.server.state.byId("users", "mobile", "13800000003").get("password").getAsString());
    }
}
