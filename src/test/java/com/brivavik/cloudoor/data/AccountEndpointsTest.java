/*
 * Tests the photo upload paths against the test server: the portrait picked on the profile edit
 * screen, and the direct CloudoorApi photo upload, each with a PNG that is accepted and a text
 * file that is refused. An accepted upload is checked by fetching its stored URL over HTTP and
 * comparing the bytes with the file written. A refusal is seen through a ResponseListener subclass
 * registered on CloudoorApi.getInstance(). That listener records the callbacks for a request code
 * or request id, and it is added before the request it is meant to catch.
 */
package com.brivavik.cloudoor.data;

import android.app.Activity;
import android.content.Intent;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.EditInformationActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upload endpoints as the app uses them: the portrait upload and the signed photo upload, and
 * what they refuse. (Registration, login by code, password and profile screens: shell's tests.)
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

    /**
     * Looks up the server's users row by mobile afresh on each call, so repeated checks in a wait
     * see the row after the upload has changed it.
     */
    JsonObject user(String mobile) {
        return app.server.state.byId("users", "mobile", mobile);
    }

    /**
     * Writes the bytes into the app's cache directory, replacing any file of that name, and
     * returns the file so its absolute path can be handed to the app.
     */
    static File writeFile(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Fails the test unless the GET answers 200, then copies the body in 4096-byte reads until
     * read returns -1 at the end of the stream.
     */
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
    public void aPortraitPickedFromTheAlbumIsUploadedAndBecomesTheProfilePortrait() throws Exception {
        logIn("13800000001", "123456");
        Activity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        edit.findViewById(R.id.portrait_layout).performClick();
        // The portrait picker is started for a result, so its intent is taken from the for-result
        // queue and handed back through receiveResult.
        Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());

        Intent picked = new Intent();
        picked.putStringArrayListExtra(AlbumActivity.EXTRA_ALBUM_LIST,
                new ArrayList<String>(Arrays.asList(writeFile("portrait.png", PNG).getAbsolutePath())));
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, picked);
        // Waits until both the server's user row and the locally stored current account hold a
        // non-empty portrait URL, because the assertions below compare the two.
        waitFor(() -> user("13800000001").has("portraitUrl")
                && !user("13800000001").get("portraitUrl").getAsString().isEmpty()
                && AccountDao.getInstance().getCurrentAccount().portraitUrl != null
                && !AccountDao.getInstance().getCurrentAccount().portraitUrl.isEmpty());
        String url = user("13800000001").get("portraitUrl").getAsString();
        assertEquals(url, AccountDao.getInstance().getCurrentAccount().portraitUrl);
        assertArrayEquals(PNG, fetch(url));

        // Registered before the second pick so it catches the failure callback. ErrorTexts files
        // onUploadPortraitFailed under code 266.
        final ErrorTexts texts = ErrorTexts.listen();
        edit.findViewById(R.id.portrait_layout).performClick();
        album = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                AlbumActivity.EXTRA_ALBUM_LIST, new ArrayList<String>(Arrays.asList(
                        writeFile("notes.txt", "not a picture".getBytes("UTF-8")).getAbsolutePath()))));
        waitFor(() -> texts.of(266) != null);
        assertEquals(ErrorMessages.UPLOAD_TYPE_INVALID, texts.of(266));
        // After the refused upload, the account's portrait is still the earlier URL.
        assertEquals(url, AccountDao.getInstance().getCurrentAccount().portraitUrl);
    }

    /** Waits for the photo upload's answers as PublishTopicFragment does (request code 283). */
    static class UploadListener extends ResponseListener {
        /**
         * Set to the id that sendUploadPhoto returned. Callbacks for any other request id are
         * ignored, so other uploads cannot fill url or error.
         */
        int requestId;
        String url;
        String error;

        @Override
        public void onPhotoUploaded(int requestId, String s) {
            // Only an answer whose id matches is recorded.
            if (this.requestId == requestId) {
                url = s;
            }
        }

        @Override
        public void onUploadPhotoFailed(int requestId, String s) {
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
        // The id sendUploadPhoto returns is stored on the listener, which matches the callbacks
        // against it.
        listener.requestId = CloudoorApi.getInstance().sendUploadPhoto("1", "jpg", writeFile("photo.png", PNG));
        waitFor(() -> listener.url != null || listener.error != null);
        assertNull(listener.error);
        assertArrayEquals(PNG, fetch(listener.url));

        // url is cleared so the second wait cannot be met by the first upload's answer. error is
        // still null from the first run, as asserted above.
        listener.url = null;
        listener.requestId = CloudoorApi.getInstance().sendUploadPhoto("1", "jpg",
                writeFile("photo.txt", "not a picture".getBytes("UTF-8")));
        waitFor(() -> listener.url != null || listener.error != null);
        assertNull(listener.url);
        // For this direct upload, a text file reaches the listener as the generic network request
        // error text, unlike the portrait path above, which reports the upload-type text.
        assertEquals(ErrorMessages.NETWORK_REQUEST_ERROR, listener.error);
        CloudoorApi.getInstance().removeListener(listener);
    }
}
