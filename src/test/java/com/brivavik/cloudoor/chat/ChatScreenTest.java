/*
 * Each test signs ME in, opens a ChatActivity on PEER through ChatTestSupport, and works it
 * through its views. ChatRelay plays the peer's phone: what the app sent is read back from
 * messagesTo(PEER), and what the peer sends arrives through peerSays or post. Screens started for
 * a result are usually not run; their intent is checked and an answer is delivered with
 * receiveResult. After each action the message list is laid out, because a RecyclerView binds its
 * rows only during layout. Some tests also read the server's tables through the rule.
 */
package com.brivavik.cloudoor.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.activity.FriendListActivity;
import com.brivavik.cloudoor.activity.LendKeyForCharActivity;
import com.brivavik.cloudoor.activity.PayPropActivity;
import com.brivavik.cloudoor.chat.activity.BaiduMapActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.SelectVideoActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.easemob.chat.ChatRelay;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.chat.ChatTestSupport.ME;
import static com.brivavik.cloudoor.chat.ChatTestSupport.PEER;
import static com.brivavik.cloudoor.chat.ChatTestSupport.idle;
import static com.brivavik.cloudoor.chat.ChatTestSupport.layout;
import static com.brivavik.cloudoor.chat.ChatTestSupport.messages;
import static com.brivavik.cloudoor.chat.ChatTestSupport.openChat;
import static com.brivavik.cloudoor.chat.ChatTestSupport.peerSays;
import static com.brivavik.cloudoor.chat.ChatTestSupport.signIn;
import static com.brivavik.cloudoor.chat.ChatTestSupport.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen with Li Na (the relay acting as her): every kind of message, resend, paging, menu. */
@RunWith(CloudoorTestRunner.class)
public class ChatScreenTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** What Li Na has received so far. */
    private static List<EMMessage> received() {
        // The relay's record of messages delivered to PEER, in arrival order.
        return ChatRelay.getInstance().messagesTo(PEER);
    }

    private static EMMessage lastReceived() {
        List<EMMessage> got = received();
        // This throws if nothing has been received yet, so callers first check, or wait for, the
        // count.
        return got.get(got.size() - 1);
    }

    /** Opens the more panel and taps its action (0 image, 1 key, 2 card, 3 location, 4 video). */
    private static void tapAction(Activity chat, int index) {
        // The more panel must be open first. getView then builds a new cell for the index and
        // clicks it, so the action runs through the cell's own click listener rather than the
        // grid's item click.
        chat.findViewById(R.id.more_tv).performClick();
        GridView grid = (GridView) chat.findViewById(R.id.action_gv);
        grid.getAdapter().getView(index, null, grid).performClick();
        idle();
    }

    /** The picker the chat started for a result: checks its screen, hands it data as that screen would. */
    private static void pickerAnswers(Activity chat, Class<?> picker, Intent data) {
        // This consumes the pending request. receiveResult matches it by its intent and delivers
        // RESULT_OK with data to the chat's onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    private static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A name ending in .png gets a real 40×30 PNG, so image decoding succeeds, and size is
            // ignored. Any other name gets size zero bytes.
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[size]);
            }
        }
        return f;
    }

    @Test
    public void textWithAnEmojiIsSentAndTheReplyShowsInTheOpenChat() throws Exception {
        signIn();
        ChatActivity chat = openChat(PEER, 1).get();
        RecyclerView list = messages(chat);

        // Taken from voice mode, the expression button brings the text input back.
        chat.findViewById(R.id.voice_mode_tv).performClick();
        // Tapping the expression button from voice mode must show both the emoji panel and the
        // text input again.
        chat.findViewById(R.id.expression_tv).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.expression_view).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_ll).getVisibility());
        EditText input = (EditText) chat.findViewById(R.id.message_input);
        input.setText("hello ");
        input.setSelection(input.length());
        // The expression view's first child is the emoji grid. Clicking position 0 with a null
        // view still goes through its item-click listener, which inserts the first emoji.
        AdapterView<?> emojis = (AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.expression_view)).getChildAt(0);
        String smile = (String) emojis.getAdapter().getItem(0);
        emojis.performItemClick(null, 0, 0);
        // The emoji lands at the cursor, which setSelection placed after "hello ".
        assertEquals("hello " + smile, input.getText().toString());
        chat.findViewById(R.id.send_tv).performClick();
        layout(list);

        // Sending clears the input, and the peer has exactly this one message.
        assertEquals("", input.getText().toString());
        assertEquals(1, received().size());
        EMMessage sent = lastReceived();
        assertEquals("hello " + smile, ((TextMessageBody) sent.getBody()).getMessage());
        // Each sent message carries a userInfo JSON attribute naming the sender.
        assertEquals(ME, sent.getJSONObjectAttribute("userInfo").getString("userId"));
        EMConversation conversation = EMChatManager.getInstance().getConversation(PEER);
        assertEquals(EMMessage.Status.SUCCESS, conversation.getLastMessage().status);

        peerSays("hi back");
        layout(list);
        // Two rows: the message sent and the reply that arrived while the chat was open.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("hi back", ((TextMessageBody) ((ChatMessageAdapter) list.getAdapter()).getMessage(1).getBody()).getMessage());
    }

    @Test
    public void holdingTheRecordButtonSendsAVoiceClip() throws Exception {
        // Recording needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        ChatActivity chat = openChat(PEER, 1).get();
        chat.findViewById(R.id.voice_mode_tv).performClick();
        View record = chat.findViewById(R.id.record_tv);
        assertEquals(View.VISIBLE, record.getVisibility());

        // Clips are written into this directory, and the test counts them by listing it.
        final File dir = PathUtil.getInstance().getVoicePath();

        // A tap is too short to send.
        long t = SystemClock.uptimeMillis();
        // Down and up only 100 ms apart counts as too short: the toast text is checked and nothing
        // is sent.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // Sliding up before letting go throws the clip away.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving to y = -80, above the button, shows the cancel image, and releasing there
        // discards the clip.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, -80, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.cancel_iv).getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, -80, 0));
        idle();
        assertEquals(0, received().size());
        // A discarded recording may leave its file behind; clearing the directory lets the later
        // wait count only the new clip.
        for (File f : dir.listFiles()) {
            f.delete();
        }

        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recording_container_ll).getVisibility());
        // over two seconds of clip (16000 bytes a second after the 44-byte header)
        waitFor(() -> {
            File[] clips = dir.listFiles();
            // 44 + 32000 + 3200 = 35244 bytes, that is, the header plus 2.2 s at 16000 bytes a
            // second. Recording writes in real time, so the test polls until the file grows past
            // that.
            return clips != null && clips.length == 1 && clips[0].length() > 44 + 32000 + 3200;
        });
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
        layout(messages(chat));

        assertEquals(1, received().size());
        VoiceMessageBody voice = (VoiceMessageBody) lastReceived().getBody();
        assertTrue(voice.getLength() >= 1);
        assertNotNull(voice.getRemoteUrl());
        // The remote URL is read as a file path here, and the uploaded file must hold more than
        // 32000 bytes, two seconds of audio.
        assertTrue(new File(voice.getRemoteUrl()).length() > 32000);
    }

    @Test
    public void anImageAndAVideoArePickedAndSentWithTheirFiles() throws Exception {
        signIn();
        ChatActivity chat = openChat(PEER, 1).get();
        File png = file("photo.png", 0);
        // The PNG's size argument is ignored; the video file is 5000 zero bytes.
        File mp4 = file("clip.mp4", 5000);

        tapAction(chat, 0);
        ArrayList<String> album = new ArrayList<String>();
        album.add("file://" + png.getAbsolutePath());
        pickerAnswers(chat, AlbumActivity.class, new Intent().putStringArrayListExtra("extra_album_list", album));
        layout(messages(chat));
        assertEquals(1, received().size());
        ImageMessageBody image = (ImageMessageBody) lastReceived().getBody();
        assertEquals(png.length(), new File(image.getRemoteUrl()).length());

        tapAction(chat, 4);
        // A picked duration of 4500 is expected to show as length 4, so the fraction is dropped.
        pickerAnswers(chat, SelectVideoActivity.class, new Intent().putExtra("path", mp4.getAbsolutePath()).putExtra("dur", 4500));
        layout(messages(chat));
        assertEquals(2, received().size());
        VideoMessageBody video = (VideoMessageBody) lastReceived().getBody();
        assertEquals(4, video.getLength());
        assertEquals(5000, new File(video.getRemoteUrl()).length());
        assertNotNull(video.getThumbnailUrl());
        // Both sent messages appear as rows in the chat.
        assertEquals(2, messages(chat).getAdapter().getItemCount());
    }

    @Test
    public void aLocationAContactCardAndALentKeyAreSent() throws Exception {
        // where the phone is, for the location stand-in
        String[][] place = {{"latitude", "22.54"}, {"longitude", "113.93"}, {"province", "Guangdong"},
                {"city", "Shenzhen"}, {"district", "Nanshan"}};
        // These are JVM-wide system properties, which would outlive the per-test sandbox, so the
        // finally block clears them even when the test fails.
        for (String[] p : place) {
            System.setProperty("baidu.location." + p[0], p[1]);
        }
        try {
            sendLocationCardAndKey();
        } finally {
            for (String[] p : place) {
                System.clearProperty("baidu.location." + p[0]);
            }
        }
    }

    private void sendLocationCardAndKey() throws Exception {
        signIn();
        // Wang Fang became a friend (the server's acceptInvite command, through the relay).
        ChatRelay.getInstance().postCmd("10003", ME, "acceptInvite", "userInfo", userInfo("10003", "Wang Fang"));
        idle();
        ChatActivity chat = openChat(PEER, 1).get();

        tapAction(chat, 3);
        // The request is only peeked at here, because pickerAnswers later consumes the same
        // request.
        Intent mapIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ActivityController<BaiduMapActivity> map = Robolectric.buildActivity(BaiduMapActivity.class, mapIntent).setup();
        // The map screen really runs. The test waits until the address resolved from the
        // properties shows, and then that screen's own send menu item sets the result that is
        // handed back to the chat.
        waitFor(() -> ((TextView) map.get().findViewById(R.id.address_tv)).getText().toString().contains("Shenzhen"));
        shadowOf(map.get()).clickMenuItem(R.id.action_send_location);
        pickerAnswers(chat, BaiduMapActivity.class, shadowOf(map.get()).getResultIntent());
        layout(messages(chat));
        LocationMessageBody location = (LocationMessageBody) lastReceived().getBody();
        assertEquals(22.54, location.getLatitude(), 1e-6);
        assertEquals(113.93, location.getLongitude(), 1e-6);
        assertTrue(location.getAddress().contains("Shenzhen"));

        tapAction(chat, 2);
        Intent pickIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, pickIntent).setup().get();
        ListView friendList = (ListView) friends.findViewById(R.id.listView);
        layout(friendList);
        // Row 0 is the only friend, and picking it sets the result returned to the chat.
        friendList.performItemClick(friendList.getChildAt(0), 0, 0);
        pickerAnswers(chat, FriendListActivity.class, shadowOf(friends).getResultIntent());
        layout(messages(chat));
        EMMessage card = lastReceived();
        // Cards are sent as messages whose type attribute is 3, with the friend's userId and
        // nickname under data.
        assertEquals(3, card.getIntAttribute("type"));
        assertEquals("10003", card.getJSONObjectAttribute("data").getString("userId"));
        assertEquals("Wang Fang", card.getJSONObjectAttribute("data").getString("nickname"));

        tapAction(chat, 1);
        // Lending a key starts its screen without asking for a result. Its success instead comes
        // back as a LoopBack of type 5 carrying the address, sent here directly.
        Intent lend = shadowOf(chat).getNextStartedActivity();
        assertEquals(LendKeyForCharActivity.class.getName(), lend.getComponent().getClassName());
        assertEquals(PEER, lend.getStringExtra(LendKeyForCharActivity.EXTRA_USER_ID));
        // The lend screen's success, as LendKeyFragment broadcasts it.
        LoopBack lent = new LoopBack();
        lent.mType = 5;
        lent.mData = "Gate 1, Block 3";
        CloudoorApi.getInstance().sendLoopBack(lent);
        // Each poll either sees the third message or lays out the list and returns false, so rows
        // keep binding while the test waits.
        waitFor(() -> received().size() == 3 || layoutAndFalse(chat));
        EMMessage key = lastReceived();
        assertEquals(5, key.getIntAttribute("type"));
        assertEquals("Gate 1, Block 3", key.getJSONObjectAttribute("data").getString("address"));
        assertEquals(3, received().size());
    }

    private static boolean layoutAndFalse(Activity chat) {
        layout(messages(chat));
        return false;
    }

    @Test
    public void aMessageThatFailedOffLineIsResentByTappingItsStatus() throws Exception {
        signIn();
        ChatActivity chat = openChat(PEER, 1).get();
        RecyclerView list = messages(chat);
        // With ME's connection dropped, the send fails: the message stays in the list with status
        // FAIL, and the peer receives nothing.
        ChatRelay.getInstance().dropConnection(ME);
        ((EditText) chat.findViewById(R.id.message_input)).setText("are you there?");
        chat.findViewById(R.id.send_tv).performClick();
        layout(list);
        layout(list);
        EMMessage failed = ((ChatMessageAdapter) list.getAdapter()).getMessage(0);
        assertEquals(EMMessage.Status.FAIL, failed.status);
        assertEquals(0, received().size());
        // The failed row shows its status icon, which is the resend control.
        View status = list.getChildAt(0).findViewById(R.id.status_iv);
        assertEquals(View.VISIBLE, status.getVisibility());

        ChatRelay.getInstance().restoreConnection(ME);
        // The test waits for the reconnection so that the resend has a connection. Tapping the
        // icon resends the same message object, whose status becomes SUCCESS.
        waitFor(() -> EMChatManager.getInstance().isConnected());
        list.getChildAt(0).findViewById(R.id.status_iv).performClick();
        layout(list);
        layout(list);
        assertEquals(EMMessage.Status.SUCCESS, failed.status);
        assertEquals(1, received().size());
        assertEquals("are you there?", ((TextMessageBody) lastReceived().getBody()).getMessage());
    }

    @Test
    public void olderMessagesLoadAtTheTopAndClearingHistoryEmptiesTheChat() throws Exception {
        // The 30 messages are posted before sign-in and reach ME when ME signs in.
        for (int i = 0; i < 30; i++) {
            peerSays("line " + i);
        }
        signIn();
        ActivityController<ChatActivity> first = openChat(PEER, 1);
        RecyclerView list = messages(first.get());
        layout(list);
        // The first session holds all 30.
        assertEquals(30, list.getAdapter().getItemCount());
        first.pause().stop().destroy();
        // A new sign-in holds only the latest page in memory.
        EMChatManager.getInstance().logout();
        // The one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads.
        final boolean[] back = new boolean[1];
        EMChatManager.getInstance().login(ME, "im-10001", new com.easemob.EMCallBack() {
            public void onSuccess() { back[0] = true; }
            public void onError(int code, String message) { }
            public void onProgress(int progress, String status) { }
        });
        waitFor(() -> back[0]);
        ChatActivity chat = openChat(PEER, 1).get();
        list = messages(chat);
        layout(list);
        // After the new login, only 20 of the 30 messages are loaded.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        layout(list);
        // the finger pulls the top of the list down and lets go
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 350; y <= 900; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500, 900, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        layout(list);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("line 0", ((TextMessageBody) EMChatManager.getInstance().getConversation(PEER).getAllMessages().get(0).getBody()).getMessage());

        // Clearing history needs the confirmation's positive button. It empties both the list and
        // the stored conversation.
        shadowOf(chat).clickMenuItem(R.id.action_clear_chat_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, EMChatManager.getInstance().getConversation(PEER).getAllMsgCount());
    }

    @Test
    public void reportingAUserFromTheChatMenuFilesTheChosenReason() throws Exception {
        signIn();
        ChatActivity chat = openChat(PEER, 1).get();
        shadowOf(chat).clickMenuItem(R.id.action_report);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 2 is expected to be filed with type 3, that is, the position plus one.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The complaint is stored by the server asynchronously, so the test waits for its row
        // before reading the fields.
        waitFor(() -> app.server.state.table("complaints").size() == 1);
        JsonObject complaint = app.server.state.table("complaints").get(0);
        assertEquals(ME, complaint.get("fromUserId").getAsString());
        assertEquals(PEER, complaint.get("trgUserId").getAsString());
        assertEquals(3, complaint.get("type").getAsInt());
        waitFor(() -> chat.getString(R.string.complain_has_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The laid-out row of the list that shows text in the view viewId, or null. */
    private static View row(RecyclerView list, int viewId, String text) {
        // Only laid-out children are searched, so rows off screen are not found. A null text
        // matches any row that has the view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(viewId);
            if (v != null && (text == null || (v instanceof TextView && ((TextView) v).getText().toString().contains(text)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void receivedMessagesOfEachKindShowAndOpenWhatTheyCarry() throws Exception {
        // Every media source reports 1000 ms, so the voice clip can be prepared when tapped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        File png = file("their-photo.png", 0);
        // 32044 bytes is a 44-byte header plus 32000 bytes of data.
        File wav = file("their-voice.wav", 32044);
        // Five incoming messages: an image, a voice clip, a location, a card (type 3) and an HTML
        // text (type 6). The two typed texts keep their content in the data attribute, with an
        // empty body.
        EMMessage[] in = {
                ChatRelay.message(EMMessage.Type.IMAGE, PEER, ME), ChatRelay.message(EMMessage.Type.VOICE, PEER, ME),
                ChatRelay.message(EMMessage.Type.LOCATION, PEER, ME), ChatRelay.message(EMMessage.Type.TXT, PEER, ME),
                ChatRelay.message(EMMessage.Type.TXT, PEER, ME)};
        in[0].addBody(new ImageMessageBody(png));
        in[1].addBody(new VoiceMessageBody(wav, 1));
        in[2].addBody(new LocationMessageBody("Nanshan Park", 22.52, 113.92));
        in[3].addBody(new TextMessageBody(""));
        in[3].setAttribute("type", 3);
        in[3].setAttribute("data", new JSONObject().put("userId", "10003").put("nickname", "Wang Fang")
                .put("portraitUrl", "").put("provinceId", 0).put("cityId", 0).put("districtId", 0).put("sex", 1));
        in[4].addBody(new TextMessageBody(""));
        in[4].setAttribute("type", 6);
        in[4].setAttribute("data", new JSONObject().put("html",
                "<a href='cloudoor://PropPayment?propAmount=5&zoneUserId=77'>tip the office</a>"));
        for (EMMessage m : in) {
            // Each message carries the sender's userInfo and is posted through the relay. idle
            // then delivers them all before the chat opens.
            m.setAttribute("userInfo", userInfo(PEER, "Li Na"));
            ChatRelay.getInstance().post(m);
        }
        idle();
        ChatActivity chat = openChat(PEER, 1).get();
        RecyclerView list = messages(chat);
        // The tall screen and the 6000 px layout let all five rows be bound as children, which row
        // depends on.
        layout(list, 6000);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, list.getChildCount());

        View card = row(list, R.id.card_nickname, "Wang Fang");
        assertNotNull(card);
        card.findViewById(R.id.card_layout).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10003", detail.getStringExtra("userId"));

        View place = row(list, R.id.card_location, "Nanshan Park");
        place.findViewById(R.id.card_layout).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(22.52, map.getDoubleExtra("latitude", 0), 1e-6);

        row(list, R.id.voice_tv, null).findViewById(R.id.voice_tv).performClick();
        // Tapping the voice row marks that message as playing on the activity.
        assertEquals(in[1].getMsgId(), chat.playingMsgId);

        final View image = row(list, R.id.picture_iv, null).findViewById(R.id.picture_iv);
        // The image's click listener is attached only once loading finishes, so the test waits for
        // it.
        waitFor(() -> image.hasOnClickListeners());
        image.performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), browse.getComponent().getClassName());
        // Li Na's phone hears that her photo was seen.
        boolean seen = false;
        // Opening the image sends a read ack back to the peer, found as an acked message with the
        // image's id among those the relay holds for ME.
        for (EMMessage m : ChatRelay.getInstance().messagesTo(ME)) {
            seen |= m.getMsgId().equals(in[0].getMsgId()) && m.isAcked;
        }
        assertTrue(seen);

        layout(list, 6000);
        TextView html = (TextView) row(list, R.id.chat_content_tv, "tip the office").findViewById(R.id.chat_content_tv);
        ClickableSpan[] links = ((Spanned) html.getText()).getSpans(0, html.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(html);
        Intent pay = shadowOf(chat).getNextStartedActivity();
        assertEquals(PayPropActivity.class.getName(), pay.getComponent().getClassName());
    }
}
