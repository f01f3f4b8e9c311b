/*
 * Drives the chat screens end to end under Robolectric. signIn from ChatTestSupport logs in and
 * connects chat, and ChatRelay posts messages as another user, a notice account, a merchant, or
 * this user from elsewhere. The tests then read the app's state through EMChatManager, FriendDao,
 * AccountDao, the notification manager and the laid-out list rows. The recent list keeps its
 * comment header at position 0, so conversation rows start at position 1. Robolectric records
 * started activities without launching them, so each next screen is built from the recorded
 * intent, by openNext or buildActivity.
 */
package com.brivavik.cloudoor.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.activity.WelcomeActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.CommentChatListActivity;
import com.brivavik.cloudoor.chat.activity.MerchantChatListActivity;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.easemob.chat.ChatRelay;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.chat.ChatTestSupport.PEER;
import static com.brivavik.cloudoor.chat.ChatTestSupport.idle;
import static com.brivavik.cloudoor.chat.ChatTestSupport.layout;
import static com.brivavik.cloudoor.chat.ChatTestSupport.peerSays;
import static com.brivavik.cloudoor.chat.ChatTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in to chat from home, the conversation list, its unread dot, opening and deleting. */
@RunWith(CloudoorTestRunner.class)
public class ConversationListTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * The peer's message is posted before signIn, so the single unread message is the one the
     * relay held, not one received live.
     */
    @Test
    public void signInShowsUnreadAndTheListOpensAndDeletesAConversation() throws Exception {
        // Li Na writes while this user is signed out: the relay holds it until sign-in.
        peerSays("are you home?");
        HomeActivity home = signIn();
        // Runs the main looper's queued work so home can update its unread dot before it is
        // checked.
        idle();
        // One held message that nobody has opened gives an unread count of exactly 1.
        assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_notify_iv).getVisibility());

        home.findViewById(R.id.message_layout).performClick();
        // The click only records a start request; waitFor polls until home has one, and openNext
        // then builds that screen.
        waitFor(() -> nextScreen(home) != null);
        Activity list = openNext(home);
        assertEquals(RecentChatListActivity.class, list.getClass());
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Without a layout the ListView has no child views, and getChildAt would return null.
        layout(listView);
        // The comment header, then Li Na's conversation, named from the message's userInfo.
        assertEquals(2, listView.getCount());
        // Position 1 because position 0 is the comment header.
        View row = listView.getChildAt(1);
        assertEquals("Li Na", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("are you home?", ((TextView) row.findViewById(R.id.last_message_tv)).getText().toString());

        listView.performItemClick(row, 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PEER, open.getStringExtra("userId"));
        // Passing 0 as the default means a missing extra fails the check rather than matching.
        assertEquals(1, open.getIntExtra("chatType", 0));

        // The long-click listener is called directly, and the dialog's positive button confirms
        // the delete.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The conversation still exists after the delete, but it holds no messages.
        assertEquals(0, EMChatManager.getInstance().getConversation(PEER).getAllMsgCount());
        // The list is laid out again so its count reflects the adapter after the delete: only the
        // header is left.
        layout(listView);
        assertEquals(1, listView.getCount());
    }

    /** The recent list, as home's message button opens it. */
    private static Activity openList(HomeActivity home) throws Exception {
        home.findViewById(R.id.message_layout).performClick();
        waitFor(() -> nextScreen(home) != null);
        Activity list = openNext(home);
        // Laying the list out here lets callers read rows by child index right away.
        layout(list.findViewById(R.id.listView));
        return list;
    }

    /** A comment notice, as the server's notice account sends it (ChatApi.postNotice). */
    private static void notice(int targetType, String targetId, String content) throws Exception {
        // The sender id is the same conversation id that the notice checks in the later test read
        // back.
        EMMessage m = ChatRelay.message(EMMessage.Type.TXT, "cloudoor_notice", ChatTestSupport.ME);
        m.addBody(new TextMessageBody(content));
        // Type 7 plus the data object is how a notice is posted here; targetType 1 later opens an
        // event and 2 a used-trade item.
        m.setAttribute("type", 7);
        m.setAttribute("data", new JSONObject().put("targetType", targetType).put("targetId", targetId)
                .put("targetThumbUrl", "").put("pubUserNickname", "Li Na").put("pubUserPortraitUrl", "")
                .put("content", content));
        ChatRelay.getInstance().post(m);
        // Lets the app's receive handling finish before the caller goes on.
        idle();
    }

    @Test
    public void aMessageAwayFromItsChatIsNotifiedAndTheNotificationOpensThatChat() throws Exception {
        // Signed in and on home, so the next message arrives away from its chat and should be
        // notified.
        HomeActivity home = signIn();
        peerSays("ping");
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // One message from one sender gives exactly one notification.
        assertEquals(1, shown.size());
        // contentIntent is a PendingIntent; its shadow exposes the Intent it would fire.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PEER, open.getStringExtra("userId"));
        assertEquals(1, open.getIntExtra("chatType", 0));
        // the sender is known by name from then on
        assertEquals("Li Na", FriendDao.getInstance().getFriend(PEER).getNickname());
    }

    @Test
    public void commentNoticesListUnderTheHeaderOpenTheirItemAndAChatWithMyselfIsRefused() throws Exception {
        HomeActivity home = signIn();
        // Posted in this order, so the trade notice is the newer one and should sort to index 0.
        notice(1, "5001", "nice event");
        notice(2, "6001", "still for sale?");
        // a message to myself (from another of my devices)
        EMMessage self = ChatRelay.message(EMMessage.Type.TXT, ChatTestSupport.ME, ChatTestSupport.ME);
        self.addBody(new TextMessageBody("note to self"));
        ChatRelay.getInstance().post(self);
        idle();

        Activity list = openList(home);
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // the header, then only the chat with myself: the notices stay under the header
        assertEquals(2, listView.getCount());
        // Row 1 is the chat with myself; clicking it must show the refusal toast and start
        // nothing.
        listView.performItemClick(listView.getChildAt(1), 1, 0);
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // The header at position 0 leads to the comment notice list.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent comments = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentChatListActivity.class.getName(), comments.getComponent().getClassName());
        // The recorded intent is built into the activity by hand, since Robolectric does not
        // launch it.
        Activity commentList = Robolectric.buildActivity(CommentChatListActivity.class, comments).setup().get();
        ListView notices = (ListView) commentList.findViewById(R.id.listView);
        layout(notices);
        assertEquals(2, notices.getCount());
        // Opening the list clears the notice conversation's unread count, yet the newest row below
        // still shows its red point, so the row's dot is kept apart from that count.
        assertEquals(0, EMChatManager.getInstance().getConversation("cloudoor_notice").getUnreadMsgCount());
        // newest first
        assertEquals("still for sale?", ((TextView) notices.getChildAt(0).findViewById(R.id.last_message_tv)).getText().toString());
        assertEquals(View.VISIBLE, notices.getChildAt(0).findViewById(R.id.red_point).getVisibility());

        // Clicking the trade notice opens its item and should clear that row's dot.
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        Intent trade = shadowOf(commentList).getNextStartedActivity();
        assertEquals(UsedTradeDetailActivity.class.getName(), trade.getComponent().getClassName());
        layout(notices);
        // Either GONE or INVISIBLE counts as the dot being cleared.
        assertEquals(View.GONE == notices.getChildAt(0).findViewById(R.id.red_point).getVisibility()
                || View.INVISIBLE == notices.getChildAt(0).findViewById(R.id.red_point).getVisibility(), true);
        // Index 1 is the older event notice, which opens the event detail.
        notices.performItemClick(notices.getChildAt(1), 1, 0);
        Intent event = shadowOf(commentList).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());

        // Deleting one notice removes only that message: one row and one message remain.
        notices.getOnItemLongClickListener().onItemLongClick(notices, notices.getChildAt(1), 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(notices);
        assertEquals(1, notices.getCount());
        assertEquals(1, EMChatManager.getInstance().getConversation("cloudoor_notice").getAllMsgCount());
    }

    @Test
    public void aMerchantsChatIsListedApartNamedFromTheServerAndOpensWithNoInput() throws Exception {
        HomeActivity home = signIn();
        // Li Na's chat is posted first, so the main list has a normal conversation beside the
        // merchant's.
        peerSays("are you home?");
        // The shop's message says only that it comes from a merchant (userInfo type 3).
        EMMessage in = ChatRelay.message(EMMessage.Type.TXT, "70001", ChatTestSupport.ME);
        in.addBody(new TextMessageBody("your order is ready"));
        // No nickname is sent; userInfo type 3 alone marks the sender as a merchant.
        in.setAttribute("type", 0);
        in.setAttribute("userInfo", new JSONObject().put("type", 3));
        ChatRelay.getInstance().post(in);
        idle();
        // The main list holds the header and Li Na; it asks the server who 70001 is.
        Activity list = openList(home);
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Two rows, the header and Li Na, show that the merchant's chat is left out of this list.
        assertEquals(2, listView.getCount());
        assertEquals("Li Na", ((TextView) listView.getChildAt(1).findViewById(R.id.nickname_tv)).getText().toString());
        // The list's server lookup stores the merchant in FriendDao; the name the merchant list
        // shows is only checked after it lands.
        waitFor(() -> FriendDao.getInstance().getFriend("70001") != null);

        // Clicking the menu item records a start request; openNext builds that screen.
        shadowOf(list).clickMenuItem(R.id.action_merchant_chat_list);
        Activity merchants = openNext(list);
        assertEquals(MerchantChatListActivity.class, merchants.getClass());
        ListView shops = (ListView) merchants.findViewById(R.id.listView);
        layout(shops);
        assertEquals(1, shops.getCount());
        assertEquals("Corner Cafe", ((TextView) shops.getChildAt(0).findViewById(R.id.nickname_tv)).getText().toString());

        // Its chat is type 4: the shop's messages, no input, no menu.
        shops.performItemClick(shops.getChildAt(0), 0, 0);
        Intent open = shadowOf(merchants).getNextStartedActivity();
        assertEquals("70001", open.getStringExtra("userId"));
        // Merchant chats open with chatType 4 rather than the 1 used for a person.
        assertEquals(4, open.getIntExtra("chatType", 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        layout(ChatTestSupport.messages(chat));
        // The chat shows the merchant's single message.
        assertEquals(1, ChatTestSupport.messages(chat).getAdapter().getItemCount());
        assertEquals("Corner Cafe", chat.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.input_area).getVisibility());
        // An empty options menu confirms there are no chat actions for a merchant.
        assertEquals(0, shadowOf(chat).getOptionsMenu().size());
    }

    @Test
    public void signingInOnAnotherPhoneSignsThisOneOut() throws Exception {
        signIn();
        // The relay reports this user signed in on another device, which should drop the chat
        // connection.
        ChatRelay.getInstance().signInElsewhere(ChatTestSupport.ME);
        idle();
        assertFalse(EMChatManager.getInstance().isConnected());
        // The app asks for home again with a conflict flag, started from the application context.
        Intent pushedOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), pushedOut.getComponent().getClassName());
        assertTrue(pushedOut.getBooleanExtra("conflict", false));

        // Building home from that intent should sign the user out: it moves to the welcome screen,
        // toasts the conflict message and clears the current account.
        Activity again = Robolectric.buildActivity(HomeActivity.class, pushedOut).setup().get();
        waitFor(() -> nextScreen(again) != null);
        assertEquals(WelcomeActivity.class, nextScreen(again));
        assertEquals(again.getString(R.string.account_conflict), ShadowToast.getTextOfLatestToast());
        assertNull(AccountDao.getInstance().getCurrentAccount());
    }
}
