/*
 * Drives the friend features end to end against the fake server held by the app rule: the contact
 * list after login, finding a user by mobile or from the phone's address book, sending and
 * accepting friend requests, and removing or reporting from a user's detail screen. Each test
 * signs in, seeds or reads server tables through app.server.state, and fires screens by hand with
 * Robolectric, using waitFor because network and relay work finishes asynchronously.
 * Friend-request, accept and remove actions are checked twice: as server rows, and as command
 * messages that ChatRelay recorded for the other user. The helpers below open the search screen,
 * fill the latest input dialog, count relayed invites and tap detail menu items by position.
 */
package com.brivavik.cloudoor.chat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.chat.activity.SearchUserActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.util.ErrorMessages;
import com.easemob.chat.ChatRelay;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.chat.ChatTestSupport.ME;
import static com.brivavik.cloudoor.chat.ChatTestSupport.PEER;
import static com.brivavik.cloudoor.chat.ChatTestSupport.callAs;
import static com.brivavik.cloudoor.chat.ChatTestSupport.idle;
import static com.brivavik.cloudoor.chat.ChatTestSupport.layout;
import static com.brivavik.cloudoor.chat.ChatTestSupport.peerSays;
import static com.brivavik.cloudoor.chat.ChatTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding users and making friends, the requests list, a user's detail, removing and reporting. */
@RunWith(CloudoorTestRunner.class)
public class FriendsTest {

    /**
     * The rule owns the fake server each test seeds and inspects through app.server.state.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The phone's address book: Li Na's number, and a number no user has. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded, so Robolectric keeps it registered.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A query under the phone-number URI is answered as a phone lookup, and every other
            // URI is treated as a contact lookup keyed by its last path segment.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE});
                // The number is chosen by whether the selection text ends in "1", so contact 1
                // gets one number and every other contact gets the other. Contact 1's number has
                // the same digits as the mobile the search test types, but with country code,
                // spaces and dashes, and the later test still expects it to reach PEER.
                String number = selection.endsWith("1") ? "+86 138-0000-0002" : "139 0000 9999";
                phones.addRow(new Object[]{number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts._ID});
            // The id is echoed back in the _ID column, so a later phone query can be built from
            // it.
            String id = uri.getLastPathSegment();
            // Contact "1" gets the named user, and any other id gets "Stranger", whose number no
            // user has.
            contact.addRow(new Object[]{"1".equals(id) ? "Li Na" : "Stranger", id});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: insert gives no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds and fully sets up the recent-chat list, taps its add-friend menu item, checks that
     * the started intent targets the search screen, then builds the search screen from that same
     * intent so any extras carry over. idle() runs after each setup so the screens' queued work,
     * such as list loads, has finished before the caller touches views.
     */
    private static ActivityController<SearchUserActivity> openSearch() throws Exception {
        Activity list = Robolectric.buildActivity(RecentChatListActivity.class).setup().get();
        idle();
        shadowOf(list).clickMenuItem(R.id.action_add_friend);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), search.getComponent().getClassName());
        ActivityController<SearchUserActivity> controller = Robolectric.buildActivity(SearchUserActivity.class, search).setup();
        idle();
        return controller;
    }

    /** Types into the latest input dialog and confirms it. */
    private static void answerInputDialog(String text) {
        // The cast needs the latest dialog to be an AlertDialog. If that dialog holds no EditText,
        // findEditText returns null and setText throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search over the view tree that returns the first EditText in child order, or
     * null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The friend-request commands the relay passed to userId. */
    private static int invitesTo(String userId) {
        int n = 0;
        // Only CMD messages whose action is "invite" count, so chat text or other commands sent to
        // the same user leave the total unchanged.
        for (EMMessage m : ChatRelay.getInstance().messagesTo(userId)) {
            if (m.getType() == EMMessage.Type.CMD && "invite".equals(((CmdMessageBody) m.getBody()).action)) {
                n++;
            }
        }
        return n;
    }

    /** Taps the detail screen's menu item at order (remove, then report: items without R ids). */
    private static void tapDetailMenu(Activity detail, int order) {
        // The menu items have no resource ids, so the item is found by its position and clicked by
        // whatever id it holds. Positions shift when an item is hidden: on a non-friend's detail,
        // position 0 is report, not remove.
        shadowOf(detail).clickMenuItem(shadowOf(detail).getOptionsMenu().getItem(order).getItemId());
    }

    @Test
    public void afterLogInTheContactsListTheFriendsTheServerHolds() throws Exception {
        // Li Na and I became friends on another phone.
        JsonObject friendship = new JsonObject();
        // Seeding the friends table before signIn lets the login sync find this friendship,
        // because the phone itself holds no record of it.
        friendship.addProperty("ownerId", ME);
        friendship.addProperty("userId", PEER);
        app.server.state.table("friends").add(friendship);
        HomeActivity home = signIn();
        home.findViewById(R.id.message_layout).performClick();
        // Tapping the message entry starts the next screen asynchronously, so the test waits for
        // it before opening it.
        waitFor(() -> nextScreen(home) != null);
        Activity list = openNext(home);
        shadowOf(list).clickMenuItem(R.id.action_contact_list);
        Activity contacts = openNext(list);
        ListView friends = (ListView) contacts.findViewById(R.id.listView);
        // The ListView has no child views until it is laid out, and getChildAt(1) below needs
        // them.
        layout(friends);
        // the add-friend header, then Li Na
        assertEquals(2, friends.getCount());
        assertEquals("Li Na", ((TextView) friends.getChildAt(1).findViewById(R.id.nickname_tv)).getText().toString());
    }

    @Test
    public void searchingByMobileOpensTheUserAndAddFriendSendsARequest() throws Exception {
        // The search needs a signed-in user but not the home screen signIn returns.
        signIn();
        SearchUserActivity search = openSearch().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("13800000002");
        search.findViewById(R.id.search_btn).performClick();
        // The search runs on the server, so the detail screen starts only once the reply arrives.
        waitFor(() -> nextScreen(search) != null);
        Activity detail = openNext(search);
        assertEquals(UserDetailActivity.class, detail.getClass());
        assertEquals("Li Na", ((TextView) detail.findViewById(R.id.nickname_tv)).getText().toString());
        // A user who is not yet a friend shows the add-friend label on the action button.
        assertEquals(detail.getString(R.string.add_friend), ((TextView) detail.findViewById(R.id.action_btn)).getText().toString());

        detail.findViewById(R.id.action_btn).performClick();
        // The request comment comes from the input dialog that the action button opens, and it is
        // stored verbatim as the invitation's comment.
        answerInputDialog("it's Zhang Wei");
        waitFor(() -> app.server.state.table("invitations").size() == 1);
        JsonObject invitation = app.server.state.table("invitations").get(0);
        assertEquals(ME, invitation.get("fromUserId").getAsString());
        assertEquals(PEER, invitation.get("toUserId").getAsString());
        assertEquals("it's Zhang Wei", invitation.get("comment").getAsString());
        // Besides the server row, exactly one invite command must have gone through the relay to
        // PEER.
        assertEquals(1, invitesTo(PEER));
        // The toast text is compared with the exact literal the screen shows after a request is
        // sent.
        waitFor(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));

        // A name no one has: the search says so and opens nothing.
        ((EditText) search.findViewById(R.id.search_input)).setText("nobody-at-all");
        search.findViewById(R.id.search_btn).performClick();
        // An unknown search term gives the not-found toast.
        waitFor(() -> search.getString(R.string.not_found_user).equals(ShadowToast.getTextOfLatestToast()));
        // nextScreen null means no activity was started.
        assertEquals(null, nextScreen(search));
    }

    @Test
    public void aPhoneContactWhoIsAUserGetsARequestAndOneWhoIsNotAnInvitation() throws Exception {
        // Registers the fake address book under the contacts authority, so the app's contact and
        // phone queries reach Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signIn();
        SearchUserActivity search = openSearch().get();
        ListView list = (ListView) search.findViewById(R.id.listView);
        // The first row of the search list starts the contact picker, as the ACTION_PICK check
        // below shows.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the search screen the picker's result as if contact 1 had been chosen, so it looks
        // up that contact's number.
        shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        // The lookup is asynchronous, so the test waits until a dialog is up and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answerInputDialog("from your contacts");
        waitFor(() -> app.server.state.table("invitations").size() == 1);
        assertEquals(PEER, app.server.state.table("invitations").get(0).get("toUserId").getAsString());
        assertEquals("from your contacts", app.server.state.table("invitations").get(0).get("comment").getAsString());
        // Dismissing this dialog keeps it from meeting the next wait's isShowing check by mistake.
        ShadowDialog.getLatestDialog().dismiss();

        list.performItemClick(null, 0, 0);
        pick = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
        // For a number no user has, the dialog the test waits for is one holding the weixin_iv
        // view, not the request dialog used for contact 1.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.weixin_iv) != null);
        // Still one invitation: the stranger's contact created no friend request on the server.
        assertEquals(1, app.server.state.table("invitations").size());
    }

    @Test
    public void aRequestShowsInTheVerificationListAndAcceptingMakesFriends() throws Exception {
        signIn();
        // Li Na asks before the list is open, Wang Fang while it is.
        callAs(app.server, "13800000002", "654321", "/user/im/invite.do", "{\"trgUserId\":\"10001\",\"comment\":\"hi from Li Na\"}");
        waitFor(() -> RelationDao.getInstance().getRelationsWithExt().size() == 1);
        SearchUserActivity search = openSearch().get();
        ListView list = (ListView) search.findViewById(R.id.listView);
        layout(list);
        // Two items: the leading contacts entry at position 0 and the one request.
        assertEquals(2, list.getCount());
        callAs(app.server, "13800000003", "abcdef", "/user/im/invite.do", "{\"trgUserId\":\"10001\",\"comment\":\"Wang here\"}");
        // The second invite arrives while the list is open, so reaching three items shows the list
        // refreshing live.
        waitFor(() -> list.getCount() == 3);
        layout(list);
        View row = null;
        // Starts at 1 to skip the contacts entry, and finds the request row by its comment text,
        // since row order is not assumed.
        for (int i = 1; i < list.getChildCount(); i++) {
            if ("hi from Li Na".equals(((TextView) list.getChildAt(i).findViewById(R.id.verification_tv)).getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        // The request alone does not make a friend. Only accepting it does.
        assertFalse(RelationDao.getInstance().isFriend(PEER));

        row.findViewById(R.id.accept_btn).performClick();
        waitFor(() -> RelationDao.getInstance().isFriend(PEER));
        // After accepting, the server holds two friends rows naming PEER, counted across the
        // ownerId and userId columns together.
        assertEquals(2, app.server.state.where("friends", "userId", PEER).size()
                + app.server.state.where("friends", "ownerId", PEER).size());
        boolean told = false;
        for (EMMessage m : ChatRelay.getInstance().messagesTo(PEER)) {
            // OR-accumulates so that any acceptInvite command to PEER among the relayed messages
            // is enough.
            told |= m.getType() == EMMessage.Type.CMD && "acceptInvite".equals(((CmdMessageBody) m.getBody()).action);
        }
        assertTrue(told);
        // The second inviter's request was left alone, so that user stays a non-friend.
        assertFalse(RelationDao.getInstance().isFriend("10003"));
    }

    @Test
    public void aFriendsDetailOpensTheChatAndRemovingEndsTheFriendship() throws Exception {
        signIn();
        callAs(app.server, "13800000002", "654321", "/user/im/invite.do", "{\"trgUserId\":\"10001\",\"comment\":\"hi\"}");
        waitFor(() -> RelationDao.getInstance().getRelationsWithExt().size() == 1);
        SearchUserActivity search = openSearch().get();
        ListView list = (ListView) search.findViewById(R.id.listView);
        layout(list);
        // Child 1 is the only request row, since child 0 is the contacts entry.
        list.getChildAt(1).findViewById(R.id.accept_btn).performClick();
        waitFor(() -> RelationDao.getInstance().isFriend(PEER));
        // Puts a message in the conversation with PEER, so removal can later be shown to clear it.
        peerSays("now we are friends");

        // Opens the detail screen directly with a userId extra instead of going through search.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("userId", PEER);
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, open).setup().get();
        // The profile loads asynchronously, so the test waits for the nickname to show.
        waitFor(() -> "Li Na".equals(((TextView) detail.findViewById(R.id.nickname_tv)).getText().toString()));
        // For a friend, the action button offers send-message instead of add-friend.
        assertEquals(detail.getString(R.string.send_message), ((TextView) detail.findViewById(R.id.action_btn)).getText().toString());
        detail.findViewById(R.id.action_btn).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("userId"));

        // Position 0 is the remove item while PEER is a friend.
        tapDetailMenu(detail, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the server rows and the local record must be gone before the checks below.
        waitFor(() -> app.server.state.table("friends").isEmpty() && !RelationDao.getInstance().isFriend(PEER));
        // Removing a friend also empties the local conversation with them.
        assertEquals(0, EMChatManager.getInstance().getConversation(PEER).getAllMsgCount());
        boolean told = false;
        for (EMMessage m : ChatRelay.getInstance().messagesTo(PEER)) {
            // The removed friend is told through a removeFriend command on the relay.
            told |= m.getType() == EMMessage.Type.CMD && "removeFriend".equals(((CmdMessageBody) m.getBody()).action);
        }
        assertTrue(told);
    }

    @Test
    public void addingAFriendTwiceIsRefusedAndReportingFromADetailFilesTheReason() throws Exception {
        signIn();
        JsonObject a = new JsonObject();
        a.addProperty("ownerId", ME);
        a.addProperty("userId", "10003");
        // The friendship exists only on the server, so this phone still treats 10003 as a
        // non-friend and offers add-friend.
        app.server.state.table("friends").add(a);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("userId", "10003");
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, open).setup().get();
        waitFor(() -> "Wang Fang".equals(((TextView) detail.findViewById(R.id.nickname_tv)).getText().toString()));

        // The server has them as friends already (this phone doesn't know): the request is refused.
        detail.findViewById(R.id.action_btn).performClick();
        answerInputDialog("again");
        // The server refuses the duplicate, and its ErrorMessages.ALREADY_FRIEND text reaches the
        // user as a toast.
        waitFor(() -> ErrorMessages.ALREADY_FRIEND.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.server.state.table("invitations").isEmpty());
        // A refused request sends nothing through the relay either.
        assertEquals(0, ChatRelay.getInstance().messagesTo("10003").size());

        // Not a friend on this phone: the remove item is gone, report is left.
        assertEquals(1, shadowOf(detail).getOptionsMenu().size());
        tapDetailMenu(detail, 0);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second reason in the list, at position 1, which the assertions below expect to
        // be filed as complaint type 2.
        reasons.getListView().performItemClick(null, 1, 1);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.server.state.table("complaints").size() == 1);
        assertEquals(2, app.server.state.table("complaints").get(0).get("type").getAsInt());
        assertEquals(ME, app.server.state.table("complaints").get(0).get("fromUserId").getAsString());
        assertEquals("10003", app.server.state.table("complaints").get(0).get("trgUserId").getAsString());
    }
}
