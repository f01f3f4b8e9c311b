package com.brivavik.cloudoor.chat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.core.connection.CloudoorBleConnectionService;
import com.brivavik.cloudoor.core.connection.CloudoorWifiConnectionService;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.stub.server.BackendServer;
import com.easemob.chat.ChatRelay;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static com.brivavik.cloudoor.AppTestSupport.layOut;
import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the chat tests share: signing in as the app does, the peer user, lists laid out. */
final class ChatTestSupport {

    /** The signed-in user (13800000001) and the peer the relay acts as. */
    static final String ME = "10001";
    static final String PEER = "10002";

    /** Logs in through LoginActivity and opens home, which signs in to chat and then fetches the friends; answers home. */
    static HomeActivity signIn() throws Exception {
        final boolean[] friends = {false};
        ResponseListener friendList = new ResponseListener() {
            @Override
            public void onFriendList(int requestId, List<Friend> list) {
                friends[0] = true;
            }
        };
        CloudoorApi.getInstance().addListener(friendList);
        final Activity login = startLogIn("13800000001", "123456");
        waitFor(() -> nextScreen(login) != null);
        assertEquals(HomeActivity.class, nextScreen(login));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudoorBleConnectionService.class),
                Robolectric.setupService(CloudoorBleConnectionService.class).onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudoorWifiConnectionService.class),
                Robolectric.setupService(CloudoorWifiConnectionService.class).onBind(new Intent()));
        HomeActivity home = openNext(login);
        waitFor(() -> EMChatManager.getInstance().isConnected() && friends[0]);
        // the dispatcher holds listeners weakly: this one is kept until here
        CloudoorApi.getInstance().removeListener(friendList);
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out on a phone-sized screen, which binds (and so sends) its rows. */
    static void layout(View list) {
        layout(list, 1800);
    }

    /** Lays a list out height pixels tall. */
    static void layout(View list, int height) {
        idle();
        layOut(list, 1080, height);
        idle();
    }

    /** Opens a chat with userId as the app's raw intent (notifications) does. */
    static ActivityController<ChatActivity> openChat(String userId, int chatType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", chatType);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return chat;
    }

    static RecyclerView messages(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.chat_recycler);
    }

    /** The userInfo attribute the app puts on what a user sends. */
    static JSONObject userInfo(String userId, String nickname) throws Exception {
        return new JSONObject().put("userId", userId).put("nickname", nickname).put("portraitUrl", "");
    }

    /** A text from the peer to me, as the peer's app sends it, passed on by the relay. */
    static EMMessage peerSays(String text) throws Exception {
        EMMessage in = ChatRelay.message(EMMessage.Type.TXT, PEER, ME);
        in.addBody(new TextMessageBody(text));
        in.setAttribute("userInfo", userInfo(PEER, "Li Na"));
        ChatRelay.getInstance().post(in);
        idle();
        return in;
    }

    /** Posts a JSON body to the backend as the user mobile/password (another user's app); answers the reply. */
    static String callAs(BackendServer server, String mobile, String password, String path, String body) throws Exception {
        HttpURLConnection login = post(server.baseUrl() + "/user/manage/login.do", null,
                "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}");
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        read(login.getInputStream());
        return read(post(server.baseUrl() + path, cookie, body).getInputStream());
    }

    private static HttpURLConnection post(String url, String cookie, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return c;
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private ChatTestSupport() {
    }
}
