/*
 * Part of the backend stand-in (see BackendServer): the chat endpoints under /user/im/ (the chat
 * account, friends, user search, friend requests and their acceptance, removing a friend,
 * reporting a user) and the user lookups under /user/api/ (users' details, which phone numbers
 * are registered, a user's family addresses).
 *
 * The chat account of a user is its userId with the users row's imPassword (made here when the
 * row has none); this module names those accounts to the chat SDK stand-in's relay
 * (com.easemob.chat.ChatRelay), which is how the SDK accepts exactly the accounts the server
 * issued (in login.do's answer and in getAccount.do). What the server tells a user's app goes
 * through the relay as the chat command messages the app handles: "invite" (a friend request,
 * attribute data {userId, nickname, portraitUrl, comment, invitationId}), "acceptInvite" and
 * "removeFriend"; each carries the sender as attribute userInfo {userId, nickname, portraitUrl}.
 * postNotice sends the comment notifications (type 7).
 *
 * Tables: users, zones, zoneUsers, merchants (read), and of its own
 *   friends      {ownerId, userId}                      (one row each way)
 *   invitations  {invitationId, fromUserId, toUserId, comment, status (0 open, 1 accepted), time}
 *   complaints   {fromUserId, trgUserId, type, time}
 */
package com.brivavik.cloudoor.stub.server;

import com.easemob.chat.ChatRelay;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.brivavik.cloudoor.stub.server.State.str;

final class ChatApi {

    /** ErrorMessages: -101 not registered, -150 already a friend, -151 can't add oneself. */
    static final int USER_NOT_REGISTERED = -101;
    static final int ALREADY_FRIEND = -150;
    static final int CANNOT_ADD_SELF = -151;
    /** The chat account comment notifications come from. */
    static final String NOTICE_ACCOUNT = "cloudoor_notice";

    private static final SecureRandom random = new SecureRandom();

    static void register(final BackendServer server) {
        final State state = server.state;

        // The chat SDK's relay takes the server's users as its accounts: user name userId,
        // password imPassword.
        ChatRelay.getInstance().setAccountDirectory(username -> {
            synchronized (state) {
                JsonObject user = state.byId("users", "userId", username);
                return user == null ? null : str(user, "imPassword");
            }
        });

        server.handle("/user/im/getAccount.do", call -> {
            JsonObject user = call.user();
            if (str(user, "imPassword") == null) {
                user.addProperty("imPassword", Long.toHexString(random.nextLong()));
            }
            JsonObject account = new JsonObject();
            account.addProperty("userId", str(user, "userId"));
            account.addProperty("password", str(user, "imPassword"));
            return account;
        });

        server.handle("/user/im/getFriends.do", call -> {
            String me = str(call.user(), "userId");
            JsonArray friends = new JsonArray();
            for (JsonObject row : state.where("friends", "ownerId", me)) {
                JsonObject user = state.byId("users", "userId", str(row, "userId"));
                if (user != null) {
                    friends.add(friend(user));
                }
            }
            return friends;
        });

        // Users whose mobile or nickname is the search text, then those whose nickname holds it.
        server.handle("/user/im/searchUser.do", call -> {
            call.user();
            String text = call.require("searchValue").trim();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject user : state.table("users")) {
                if (text.equals(str(user, "mobile")) || text.equals(str(user, "nickname"))) {
                    found.add(user);
                }
            }
            for (JsonObject user : state.table("users")) {
                String nickname = str(user, "nickname");
                if (!found.contains(user) && nickname != null && nickname.contains(text)) {
                    found.add(user);
                }
            }
            JsonArray answer = new JsonArray();
            for (JsonObject user : found) {
                answer.add(friend(user));
            }
            return answer;
        });

        // A friend request to the user named by trgUserId or by account (its mobile).
        server.handle("/user/im/invite.do", call -> {
            JsonObject me = call.user();
            String trgUserId = call.param("trgUserId");
            String account = call.param("account");
            JsonObject target = null;
            if (trgUserId != null && !trgUserId.isEmpty()) {
                target = state.byId("users", "userId", trgUserId);
            } else if (account != null && !account.isEmpty()) {
                target = state.byId("users", "mobile", account);
            } else {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            if (target == null) {
                throw new BackendServer.ApiError(USER_NOT_REGISTERED);
            }
            String myId = str(me, "userId");
            String targetId = str(target, "userId");
            if (myId.equals(targetId)) {
                throw new BackendServer.ApiError(CANNOT_ADD_SELF);
            }
            if (isFriend(state, myId, targetId)) {
                throw new BackendServer.ApiError(ALREADY_FRIEND);
            }
            String comment = call.param("comment");
            JsonObject invitation = new JsonObject();
            invitation.addProperty("invitationId", state.newId());
            invitation.addProperty("fromUserId", myId);
            invitation.addProperty("toUserId", targetId);
            invitation.addProperty("comment", comment == null ? "" : comment);
            invitation.addProperty("status", 0);
            invitation.addProperty("time", System.currentTimeMillis());
            state.table("invitations").add(invitation);

            JSONObject data = userInfo(me);
            put(data, "comment", comment == null ? "" : comment);
            put(data, "invitationId", str(invitation, "invitationId"));
            EMMessage invite = ChatRelay.message(EMMessage.Type.CMD, myId, targetId);
            invite.addBody(new CmdMessageBody("invite"));
            invite.setAttribute("data", data);
            invite.setAttribute("userInfo", userInfo(me));
            ChatRelay.getInstance().post(invite);
            return null;
        });

        // The signed-in user accepts a request made to it: both are friends from now on.
        server.handle("/user/im/acceptInvitation.do", call -> {
            JsonObject me = call.user();
            String myId = str(me, "userId");
            JsonObject invitation = state.byId("invitations", "invitationId", call.require("invitationId"));
            if (invitation == null || !myId.equals(str(invitation, "toUserId"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            String inviterId = str(invitation, "fromUserId");
            invitation.addProperty("status", 1);
            if (!isFriend(state, myId, inviterId)) {
                addFriendRow(state, myId, inviterId);
                addFriendRow(state, inviterId, myId);
            }
            ChatRelay.getInstance().postCmd(myId, inviterId, "acceptInvite", "userInfo", userInfo(me));
            return null;
        });

        server.handle("/user/im/removeFriend.do", call -> {
            JsonObject me = call.user();
            String myId = str(me, "userId");
            String friendId = call.require("friendUserId");
            boolean removed = false;
            for (Iterator<JsonObject> it = state.table("friends").iterator(); it.hasNext(); ) {
                JsonObject row = it.next();
                if ((myId.equals(str(row, "ownerId")) && friendId.equals(str(row, "userId")))
                        || (friendId.equals(str(row, "ownerId")) && myId.equals(str(row, "userId")))) {
                    it.remove();
                    removed = true;
                }
            }
            if (removed) {
                ChatRelay.getInstance().postCmd(myId, friendId, "removeFriend", "userInfo", userInfo(me));
            }
            return null;
        });

        // A report of a user, type being the reason's number.
        server.handle("/user/im/complain.do", call -> {
            JsonObject me = call.user();
            String trgUserId = call.require("trgUserId");
            if (state.byId("users", "userId", trgUserId) == null) {
                throw new BackendServer.ApiError(USER_NOT_REGISTERED);
            }
            JsonObject complaint = new JsonObject();
            complaint.addProperty("fromUserId", str(me, "userId"));
            complaint.addProperty("trgUserId", trgUserId);
            complaint.addProperty("type", Integer.parseInt(call.require("type")));
            complaint.addProperty("time", System.currentTimeMillis());
            state.table("complaints").add(complaint);
            return null;
        });

        // Each id given that names a user (type 1), a property office (its zone, type 2) or a
        // merchant (type 3), as a chat peer.
        server.handle("/user/api/getUsersDetail.do", call -> {
            JsonArray answer = new JsonArray();
            for (String id : list(call.json, "userIds")) {
                JsonObject user = state.byId("users", "userId", id);
                JsonObject zone = state.byId("zones", "l1ZoneId", id);
                JsonObject merchant = state.byId("merchants", "merchantId", id);
                if (user != null) {
                    JsonObject detail = friend(user);
                    detail.addProperty("type", 1);
                    answer.add(detail);
                } else if (zone != null) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("userId", id);
                    detail.addProperty("nickname", str(zone, "l1ZoneName"));
                    detail.addProperty("type", 2);
                    answer.add(detail);
                } else if (merchant != null) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("userId", id);
                    detail.addProperty("nickname", str(merchant, "merchantName"));
                    JsonElement photos = merchant.get("photoUrls");
                    if (photos != null && photos.isJsonArray() && photos.getAsJsonArray().size() > 0) {
                        detail.addProperty("portraitUrl", photos.getAsJsonArray().get(0).getAsString());
                    }
                    detail.addProperty("type", 3);
                    answer.add(detail);
                }
            }
            return answer;
        });

        // Which of the accounts (mobile numbers) given belong to a user.
        server.handle("/user/api/isUserReg.do", call -> {
            JsonArray registered = new JsonArray();
            for (String account : list(call.json, "accounts")) {
                if (state.byId("users", "mobile", account) != null) {
                    registered.add(account);
                }
            }
            return registered;
        });

        // The addresses of the households of the user trgUserId, as "zone building room".
        server.handle("/user/api/getFamilyAddr.do", call -> {
            call.user();
            JsonArray addresses = new JsonArray();
            for (JsonObject household : state.where("zoneUsers", "userId", call.require("trgUserId"))) {
                JsonObject zone = state.byId("zones", "l1ZoneId", str(household, "l1ZoneId"));
                StringBuilder address = new StringBuilder();
                for (String part : new String[]{zone == null ? null : str(zone, "l1ZoneName"),
                        str(household, "l2ZoneName"), str(household, "l3ZoneName")}) {
                    if (part != null && !part.isEmpty()) {
                        address.append(address.length() > 0 ? " " : "").append(part);
                    }
                }
                addresses.add(address.toString());
            }
            return addresses;
        });
    }

    /**
     * Tells toUserId's app of a comment (a type 7 chat message, which the app lists under
     * "comments on my posts"). data carries targetType (1 event, 2 used trade), targetId,
     * targetThumbUrl, pubUserNickname, pubUserPortraitUrl and content.
     */
    static void postNotice(String toUserId, JsonObject data) {
        EMMessage message = ChatRelay.message(EMMessage.Type.TXT, NOTICE_ACCOUNT, toUserId);
        message.addBody(new TextMessageBody(str(data, "content") == null ? "" : str(data, "content")));
        message.setAttribute("type", 7);
        try {
            message.setAttribute("data", new JSONObject(data.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ChatRelay.getInstance().post(message);
    }

    /** The user as the app's Friend reads it. */
    private static JsonObject friend(JsonObject user) {
        JsonObject friend = new JsonObject();
        for (String field : new String[]{"userId", "nickname", "portraitUrl", "provinceId", "cityId",
                "districtId", "sex"}) {
            JsonElement e = user.get(field);
            if (e != null && !e.isJsonNull()) {
                friend.add(field, e.deepCopy());
            }
        }
        return friend;
    }

    /** The userInfo a chat message carries: userId, nickname, portraitUrl. */
    private static JSONObject userInfo(JsonObject user) {
        JSONObject info = new JSONObject();
        put(info, "userId", str(user, "userId"));
        put(info, "nickname", str(user, "nickname"));
        put(info, "portraitUrl", str(user, "portraitUrl") == null ? "" : str(user, "portraitUrl"));
        return info;
    }

    private static void put(JSONObject object, String name, String value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean isFriend(State state, String ownerId, String userId) {
        for (JsonObject row : state.where("friends", "ownerId", ownerId)) {
            if (userId.equals(str(row, "userId"))) {
                return true;
            }
        }
        return false;
    }

    private static void addFriendRow(State state, String ownerId, String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("ownerId", ownerId);
        row.addProperty("userId", userId);
        state.table("friends").add(row);
    }

    /** The strings of the JSON array field name of the body (empty when there is none). */
    private static List<String> list(JsonObject json, String name) throws BackendServer.ApiError {
        JsonElement e = json.get(name);
        if (e == null || !e.isJsonArray()) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        List<String> out = new ArrayList<String>();
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonNull()) {
                out.add(item.getAsString());
            }
        }
        return out;
    }

    private ChatApi() {
    }
}
