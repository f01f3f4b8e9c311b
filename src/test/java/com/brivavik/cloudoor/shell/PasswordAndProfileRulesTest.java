/*
 * Two tests check form validation on a logged-in account. The first reaches ResetPasswordActivity
 * from the settings row and steps the finish button through empty, five-character and
 * six-character input. It then shows that two different entries give a toast, empty both fields
 * and leave the server's password as it was. The second shows that a blank nickname is refused
 * before any request, and that a nickname the server already holds is refused with both the server
 * record and the local account keeping the old name.
 */
package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.widget.EditText;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EditInformationActivity;
import com.brivavik.cloudoor.activity.ResetPasswordActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.util.ErrorMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.shell.ShellScreens.idle;
import static com.brivavik.cloudoor.shell.ShellScreens.pauseAsAPerson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks of the new-password form and of my information's form. */
@RunWith(CloudoorTestRunner.class)
public class PasswordAndProfileRulesTest {

    /**
     * The rule exposes the backend as app.server; the tests read its state to prove that nothing
     * was stored.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void aNewPasswordMustBeValidAndTypedTwiceAlike() throws Exception {
        logIn("13800000001", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.set_password_layout).performClick();
        Activity change = openNext(settings);
        assertTrue(change instanceof ResetPasswordActivity);
        EditText first = (EditText) change.findViewById(R.id.new_password_input);
        EditText second = (EditText) change.findViewById(R.id.repeat_new_password_input);
        // With both fields empty the button starts disabled.
        assertFalse(change.findViewById(R.id.finish_btn).isEnabled());

        first.setText("abc12");
        second.setText("abc12");
        // "abc12" has five characters and "abc123" six; the button turns on only between these,
        // which places the length rule there.
        assertFalse(change.findViewById(R.id.finish_btn).isEnabled());

        first.setText("abc123");
        second.setText("abc124");
        // The button is on although the two entries differ, so the match is checked only when it
        // is tapped.
        assertTrue(change.findViewById(R.id.finish_btn).isEnabled());
        change.findViewById(R.id.finish_btn).performClick();
        // Half a second of looper time lets the tap's handler run and raise its toast.
        idle(500);
        assertEquals(change.getString(R.string.two_different_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", first.getText().toString());
        assertEquals("", second.getText().toString());
        assertFalse(change.findViewById(R.id.finish_btn).isEnabled());
        assertFalse(change.isFinishing());
        // The seed password 123456 is still on the server, so the mismatch never reached it as a
        // change.
        assertEquals("123456", app.server.state.byId("users", "mobile", "13800000001").get("password").getAsString());
    }

    @Test
    public void myInformationNeedsANicknameNoOneElseHas() throws Exception {
        logIn("13800000001", "123456");
        Activity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        EditText nickname = (EditText) edit.findViewById(R.id.nickname_input);

        // Two spaces draw the same toast as an empty name.
        nickname.setText("  ");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(edit.getString(R.string.input_nickname), ShadowToast.getTextOfLatestToast());

        // The first toast was raised a moment ago; without over a second of wall-clock time the
        // fragment would drop the next one.
        pauseAsAPerson();
        // The NICKNAME_TAKEN reply shows that the server already holds "Li Na" for a different
        // user.
        nickname.setText("Li Na");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(() -> ErrorMessages.NICKNAME_TAKEN.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Zhang Wei", app.server.state.byId("users", "mobile", "13800000001").get("nickname").getAsString());
        // The local account also keeps "Zhang Wei", so a refused save changes neither copy.
        assertEquals("Zhang Wei", AccountDao.getInstance().getCurrentAccount().nickname);
    }
}
