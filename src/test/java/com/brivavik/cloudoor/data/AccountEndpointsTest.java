package com.brivavik.cloudoor.data;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.EditInformationActivity;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.LoginByVCActivity;
import com.brivavik.cloudoor.activity.RegisterActivity;
import com.brivavik.cloudoor.activity.ResetPasswordActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.activity.VerifyMobileActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.ErrorMessages;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account endpoints as the app's screens use them: SMS codes, registration, login by code,
 * password change and reset, profile update, portrait upload and the signed photo upload.
 */
@RunWith(CloudoorTestRunner.class)
public class AccountEndpointsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** A small valid PNG (1x1). */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0x0d, 'I', 'H', 'D',
            'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 0x77, 0x53, (byte) 0xde, 0, 0, 0, 0x0c, 'I',
            'D', 'A', 'T', 0x08, (byte) 0xd7, 0x63, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 0x03, 0x01, 0x01,
            0x00, 0x18, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42,
            0x60, (byte) 0x82};

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the screen's send-code button and answers the code the server texted to mobile. */
    String sendCode(Activity activity, final String mobile) throws Exception {
        app.server.smsLog.clear();
        activity.findViewById(R.id.send_verify_code_btn).performClick();
        waitFor(() -> app.server.lastSms(mobile) != null);
        Matcher m = Pattern.compile("\\d{6}").matcher(app.server.lastSms(mobile));
        assertTrue(m.find());
        return m.group();
    }

    JsonObject user(String mobile) {
        return app.server.state.byId("users", "mobile", mobile);
    }

    static File writeFile(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    @Test
    public void registerWithTheSmsCodeCreatesTheAccountLogsInAndOpensHome() throws Exception {
        final Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.mobile_input, "13900000009");
        String code = sendCode(register, "13900000009");
        waitFor(() -> register.getString(R.string.send_verify_code_successfully_tip)
                .equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.verify_code_input, code);
        type(register, R.id.password_input, "abc123");
        assertTrue(register.findViewById(R.id.register_btn).isEnabled());
        register.findViewById(R.id.register_btn).performClick();

        waitFor(() -> nextScreen(register) != null);
        assertEquals(HomeActivity.class, nextScreen(register));
        JsonObject created = user("13900000009");
        assertNotNull(created);
        assertEquals("abc123", created.get("password").getAsString());
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        assertEquals("13900000009", account.mobile);
        assertEquals(created.get("userId").getAsString(), account.userId);
    }

    @Test
    public void registerShowsTheServersTextForAWrongCodeAndForAMobileAlreadyRegistered() throws Exception {
        final ErrorTexts texts = ErrorTexts.listen();
        final Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.mobile_input, "13900000009");
        String code = sendCode(register, "13900000009");
        type(register, R.id.verify_code_input, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.password_input, "abc123");
        register.findViewById(R.id.register_btn).performClick();
        waitFor(() -> texts.of(259) != null);
        assertEquals(ErrorMessages.VERIFY_CODE_WRONG, texts.of(259));
        assertNull(user("13900000009"));

        texts.byCode.clear();
        final Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.mobile_input, "13800000002");
        type(again, R.id.verify_code_input, sendCode(again, "13800000002"));
        type(again, R.id.password_input, "abc123");
        again.findViewById(R.id.register_btn).performClick();
        waitFor(() -> texts.of(259) != null);
        assertEquals(ErrorMessages.PHONE_REGISTERED, texts.of(259));
        assertEquals("654321", user("13800000002").get("password").getAsString());
        assertNull(nextScreen(again));
        assertNull(AccountDao.getInstance().getCurrentAccount());
    }

    @Test
    public void logInBySmsCodeOpensHomeAndAnUnknownMobileGetsTheServersText() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginByVCActivity.class).setup().get();
        type(login, R.id.mobile_input, "13800000002");
        type(login, R.id.verify_code_input, sendCode(login, "13800000002"));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> nextScreen(login) != null);
        assertEquals(HomeActivity.class, nextScreen(login));
        assertEquals("10002", AccountDao.getInstance().getCurrentAccount().userId);
        assertEquals("im-10002", AccountDao.getInstance().getCurrentAccount().chatPassword);
        shadowOf(login).getNextStartedActivity();

        final ErrorTexts texts = ErrorTexts.listen();
        final Activity unknown = Robolectric.buildActivity(LoginByVCActivity.class).setup().get();
        type(unknown, R.id.mobile_input, "13900000001");
        type(unknown, R.id.verify_code_input, sendCode(unknown, "13900000001"));
        unknown.findViewById(R.id.login_btn).performClick();
        waitFor(() -> texts.of(299) != null);
        assertEquals(ErrorMessages.USERNAME_NOT_FOUND, texts.of(299));
        assertNull(nextScreen(unknown));
    }

    @Test
    public void changePasswordFromSettingsSetsTheNewPasswordOnlyWhenBothEntriesMatch() throws Exception {
        logIn("13800000001", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.set_password_layout).performClick();
        final Activity change = openNext(settings);
        assertTrue(change instanceof ResetPasswordActivity);

        type(change, R.id.new_password_input, "newpass1");
        type(change, R.id.repeat_new_password_input, "newpass2");
        change.findViewById(R.id.finish_btn).performClick();
        assertEquals(change.getString(R.string.two_different_password), ShadowToast.getTextOfLatestToast());
        assertFalse(change.findViewById(R.id.finish_btn).isEnabled());

        type(change, R.id.new_password_input, "newpass1");
        type(change, R.id.repeat_new_password_input, "newpass1");
        change.findViewById(R.id.finish_btn).performClick();
        waitFor(change::isFinishing);
        assertEquals("newpass1", user("13800000001").get("password").getAsString());
    }

    @Test
    public void aForgottenPasswordIsResetAfterTheSmsCodeIsConfirmed() throws Exception {
        final Activity verify = Robolectric.buildActivity(VerifyMobileActivity.class).setup().get();
        type(verify, R.id.mobile_input, "13800000003");
        type(verify, R.id.verify_code_input, sendCode(verify, "13800000003"));
        verify.findViewById(R.id.next_step_btn).performClick();
        waitFor(() -> nextScreen(verify) != null);
        final Activity reset = openNext(verify);
        assertTrue(reset instanceof ResetPasswordActivity);

        type(reset, R.id.new_password_input, "fresh123");
        type(reset, R.id.repeat_new_password_input, "fresh123");
        reset.findViewById(R.id.finish_btn).performClick();
        waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("fresh123", user("13800000003").get("password").getAsString());
    }

    @Test
    public void editInformationSavesTheProfileOnTheServerAndLocallyAndRefusesATakenNickname() throws Exception {
        logIn("13800000001", "123456");
        final Activity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        assertEquals("Zhang Wei", ((EditText) edit.findViewById(R.id.nickname_input)).getText().toString());
        type(edit, R.id.nickname_input, "Zhang San");
        edit.findViewById(R.id.female_rb).performClick();
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(() -> edit.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Zhang San", user("13800000001").get("nickname").getAsString());
        assertEquals(2, user("13800000001").get("sex").getAsInt());
        assertEquals("Zhang San", AccountDao.getInstance().getCurrentAccount().nickname);
        assertEquals(2, AccountDao.getInstance().getCurrentAccount().gender);

        final ErrorTexts texts = ErrorTexts.listen();
        type(edit, R.id.nickname_input, "Li Na");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(() -> texts.of(265) != null);
        assertEquals(ErrorMessages.NICKNAME_TAKEN, texts.of(265));
        assertEquals("Zhang San", AccountDao.getInstance().getCurrentAccount().nickname);
        assertEquals("Zhang San", user("13800000001").get("nickname").getAsString());
    }

    @Test
    public void aPortraitPickedFromTheAlbumIsUploadedAndBecomesTheProfilePortrait() throws Exception {
        logIn("13800000001", "123456");
        Activity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        edit.findViewById(R.id.portrait_layout).performClick();
        Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());

        Intent picked = new Intent();
        picked.putStringArrayListExtra(AlbumActivity.EXTRA_ALBUM_LIST,
                new ArrayList<String>(Arrays.asList(writeFile("portrait.png", PNG).getAbsolutePath())));
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, picked);
        waitFor(() -> user("13800000001").has("portraitUrl")
                && !user("13800000001").get("portraitUrl").getAsString().isEmpty()
                && AccountDao.getInstance().getCurrentAccount().portraitUrl != null
                && !AccountDao.getInstance().getCurrentAccount().portraitUrl.isEmpty());
        String url = user("13800000001").get("portraitUrl").getAsString();
        assertEquals(url, AccountDao.getInstance().getCurrentAccount().portraitUrl);
        assertArrayEquals(PNG, fetch(url));

        final ErrorTexts texts = ErrorTexts.listen();
        edit.findViewById(R.id.portrait_layout).performClick();
        album = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                AlbumActivity.EXTRA_ALBUM_LIST, new ArrayList<String>(Arrays.asList(
                        writeFile("notes.txt", "not a picture".getBytes("UTF-8")).getAbsolutePath()))));
        waitFor(() -> texts.of(266) != null);
        assertEquals(ErrorMessages.UPLOAD_TYPE_INVALID, texts.of(266));
        assertEquals(url, AccountDao.getInstance().getCurrentAccount().portraitUrl);
    }

    /** Waits for the photo upload's answers as PublishTopicFragment does (request code 283). */
    static class UploadListener extends ResponseListener {
        int requestId;
        String url;
        String error;

        @Override
        public void onTitle(int requestId, String s) {
            if (this.requestId == requestId) {
                url = s;
            }
        }

        @Override
        public void onAudioText(int requestId, String s) {
            if (this.requestId == requestId) {
                error = s;
            }
        }
    }

    @Test
    public void aPhotoIsUploadedWithTheServersSignatureAndServedAtTheUrlItNamed() throws Exception {
        logIn("13800000001", "123456");
        final UploadListener listener = new UploadListener();
        CloudoorApi.getInstance().addListener(listener);
        listener.requestId = CloudoorApi.getInstance().sendFileWithMeta("1", "jpg", writeFile("photo.png", PNG));
        waitFor(() -> listener.url != null || listener.error != null);
        assertNull(listener.error);
        assertArrayEquals(PNG, fetch(listener.url));

        listener.url = null;
        listener.requestId = CloudoorApi.getInstance().sendFileWithMeta("1", "jpg",
                writeFile("photo.txt", "not a picture".getBytes("UTF-8")));
        waitFor(() -> listener.url != null || listener.error != null);
        assertNull(listener.url);
        assertEquals(ErrorMessages.NETWORK_REQUEST_ERROR, listener.error);
        CloudoorApi.getInstance().removeListener(listener);
    }
}
