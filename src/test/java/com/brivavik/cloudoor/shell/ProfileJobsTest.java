/*
 * These tests reach two screens through home's drawer, as a user would. openFromDrawer logs in as
 * the first seed user and opens home from the intent log-in started. It then taps the given drawer
 * view, idles the looper and builds whichever activity home started. One test follows the FAQ link
 * to WebActivity and checks that the feedback dialog opens with the user's contact set on the
 * feedback agent. The other saves a new nickname, sex and birthday, then checks them on the server
 * and in the stored account.
 */
package com.brivavik.cloudoor.shell;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EditInformationActivity;
import com.brivavik.cloudoor.activity.HelpAndFeedbackActivity;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.google.gson.JsonObject;
import com.umeng.fb.FeedbackAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.shell.ShellScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and feedback, and editing my information, opened from the home screen's drawer. */
@RunWith(CloudoorTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private Activity openFromDrawer(int item) throws Exception {
        final Activity login = startLogIn("13800000001", "123456");
        waitFor(() -> nextScreen(login) != null);
        HomeActivity home = ShellScreens.openHome(shadowOf(login).getNextStartedActivity()).get();
        home.findViewById(item).performClick();
        // 300 ms of looper time lets the drawer's click handler start its screen before openNext
        // reads the started intent.
        idle(300);
        return openNext(home);
    }

    @Test
    public void helpAndFeedbackOpensTheFaqAndSendsFeedbackWithMyContact() throws Exception {
        Activity help = openFromDrawer(R.id.feedback_tv);
        assertEquals(HelpAndFeedbackActivity.class, help.getClass());

        help.findViewById(R.id.faq_tv).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        // -1 is only the fallback for a missing extra, so a FAQ intent without a type fails here.
        assertEquals(3, faq.getIntExtra("type", -1));

        help.findViewById(R.id.feedback_tv).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The contact's name is "zhangwei" and its phone is the seed mobile. That name differs
        // from the nickname "Zhang Wei" shown on the edit screen.
        Map<String, String> contact = new FeedbackAgent(help).getUserInfo().getContact();
        assertEquals("zhangwei", contact.get("name"));
        assertEquals("13800000001", contact.get("phone"));
    }

    @Test
    public void editMyInformationSavesNicknameSexAndBirthday() throws Exception {
        Activity edit = openFromDrawer(R.id.edit_tv);
        assertEquals(EditInformationActivity.class, edit.getClass());
        // The form opens filled with the current account's nickname.
        assertEquals("Zhang Wei", ((EditText) edit.findViewById(R.id.nickname_input)).getText().toString());

        ((EditText) edit.findViewById(R.id.nickname_input)).setText("Wei Z");
        edit.findViewById(R.id.female_rb).performClick();
        ((TextView) edit.findViewById(R.id.birthday_tv)).setText("1991-02-03");
        edit.findViewById(R.id.save_btn).performClick();
        final JsonObject user = app.server.state.byId("users", "mobile", "13800000001");
        // The save goes to the server and back, so the test waits for the local account's nickname
        // to change before reading the stored fields.
        waitFor(() -> "Wei Z".equals(AccountDao.getInstance().getCurrentAccount().nickname));
        assertEquals("Wei Z", user.get("nickname").getAsString());
        // Choosing female stores sex 2 on the server and gender 2 in the local account.
        assertEquals(2, user.get("sex").getAsInt());
        assertEquals("1991-02-03", user.get("birthday").getAsString());
        assertEquals(2, AccountDao.getInstance().getCurrentAccount().gender);
    }
}
