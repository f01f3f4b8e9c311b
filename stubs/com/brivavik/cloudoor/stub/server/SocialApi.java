/*
 * Part of the backend stand-in (see BackendServer): the neighbourhood endpoints under
 * /user/api/social/ (topics, events, used trade, ride infos, and what they share: comments, likes,
 * stars, reports, visits, the ignore list, my posts and my collection). getMyRideInfo.do is in
 * HomeApi.
 *
 * Tables (rows of seed-community.json beside this file; users, zones and zoneUsers of seed.json):
 *   topics       {socialId, l1ZoneId, cityId, content, createTime, likeCnt, commentCnt,
 *                 photoUrls, publishUser}
 *   activities   events: {socialId, l1ZoneId, cityId, activityType (1-5), title, content,
 *                 effectTime, location, createTime, joinedCnt, publishUser}
 *   usedTrades   {socialId, l1ZoneId, cityId, usedTradeType (1 sell, 2 buy), createTime, enable
 *                 (false once closed), title, content, priceOrg, priceNow (in fen), freeShipping,
 *                 contactNo, photoUrls, visitCnt, starCnt, commentCnt, publishUser}
 *   rideInfos    {socialId, rideInfoRole (1 car owner, 2 passenger), createTime, enable (false
 *                 while paused), workTime, homeTime, address, district, block, apportion,
 *                 carLicense, carModel, publishUser}
 *   comments     {socialCommentId, socialId, content, createTime, replyUserId, replyUserNickname,
 *                 publishUser}
 *   likes, stars {userId, socialId}; presents {userId, socialId, joinedTime} (who joined an
 *                 event); ignores {userId, socialId} (rides a user hid); tipoffs {userId,
 *                 socialId or socialCommentId, content, createTime}
 * publishUser is {userId, nickname, portraitUrl, mobile}, refreshed from users on every answer.
 * A new post takes the zone of the publisher's first household and the publisher's cityId.
 * Scopes: 1 is the zones the user has a household in, any other scope his city.
 * The star list's adverts are the rows of "adverts" whose advertId a "favorites" row
 * {userId, targetId} of the user names (the merchant module keeps both).
 * A comment on someone's event or used-trade item is told to its publisher through the chat
 * (ChatApi.postNotice), as the app's "comments on my posts" list expects.
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static com.brivavik.cloudoor.stub.server.State.bool;
import static com.brivavik.cloudoor.stub.server.State.intOf;
import static com.brivavik.cloudoor.stub.server.State.now;
import static com.brivavik.cloudoor.stub.server.State.str;

final class SocialApi {

    private static final String[] SOCIAL_TABLES = {"topics", "activities", "usedTrades", "rideInfos"};

    static void register(BackendServer server) {
        server.state.load("seed-community.json");
        final State state = server.state;
        final String base = "/user/api/social/";

        // ---- topics ----

        server.handle(base + "addTopic.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "topic");
            String content = str(form, "content");
            if (content == null || content.trim().length() < 4 || content.length() > 500) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject topic = newPost(state, me);
            topic.addProperty("content", content);
            topic.addProperty("likeCnt", 0);
            topic.addProperty("commentCnt", 0);
            topic.add("photoUrls", form.has("photoUrls") && form.get("photoUrls").isJsonArray()
                    ? form.get("photoUrls").deepCopy() : new JsonArray());
            state.table("topics").add(topic);
            return wrap("topic", out(state, topic, me));
        });

        server.handle(base + "getTopic.do", call -> wrap("topic", out(state, social(state, "topics", call.require("socialId")), call.user())));

        server.handle(base + "deleteTopic.do", call -> {
            JsonObject me = call.user();
            JsonObject topic = social(state, "topics", call.require("socialId"));
            mustOwn(topic, me);
            removeSocial(state, "topics", topic);
            return new JsonObject();
        });

        server.handle(base + "listTopicWithPaging.do", call -> {
            JsonObject me = call.user();
            return list(state, "topics", newest(state.table("topics")), call, me);
        });

        server.handle(base + "listTopicByScopeWithPaging.do", call -> {
            JsonObject me = call.user();
            return list(state, "topics", inScope(state, state.table("topics"), me, call.require("scope")), call, me);
        });

        server.handle(base + "listTopicByCityIdWithPaging.do", call -> {
            JsonObject me = call.user();
            return list(state, "topics", newest(state.where("topics", "cityId", call.require("cityId"))), call, me);
        });

        // ---- events ----

        server.handle(base + "addActivity.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "activity");
            int type = intOf(form, "activityType");
            String title = str(form, "title");
            String effectTime = str(form, "effectTime");
            if (type < 1 || type > 5 || empty(title) || empty(effectTime) || empty(str(form, "location"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject event = newPost(state, me);
            event.addProperty("activityType", type);
            event.addProperty("title", title);
            event.addProperty("content", str(form, "content"));
            event.addProperty("effectTime", effectTime);
            event.addProperty("location", str(form, "location"));
            event.addProperty("joinedCnt", 0);
            state.table("activities").add(event);
            return out(state, event, me);
        });

        server.handle(base + "listActivityWithPaging.do", call -> {
            JsonObject me = call.user();
            return list(state, "activities", newest(state.table("activities")), call, me);
        });

        server.handle(base + "getActivity.do", call -> wrap("activity", out(state, social(state, "activities", call.require("socialId")), call.user())));

        // Joins (on "true") or leaves an event.
        server.handle(base + "presentSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject event = social(state, "activities", call.require("socialId"));
            boolean on = bool(call.require("on"));
            JsonObject present = mark(state, "presents", me, event);
            if (on && present == null) {
                present = new JsonObject();
                present.addProperty("userId", str(me, "userId"));
                present.addProperty("socialId", str(event, "socialId"));
                present.addProperty("joinedTime", now());
                state.table("presents").add(present);
                count(event, "joinedCnt", 1);
            } else if (!on && present != null) {
                state.table("presents").remove(present);
                count(event, "joinedCnt", -1);
            }
            return new JsonObject();
        });

        server.handle(base + "listPresentedUserBySocialIdWithPaging.do", call -> {
            call.user();
            JsonObject event = social(state, "activities", call.require("socialId"));
            List<JsonObject> presents = state.where("presents", "socialId", str(event, "socialId"));
            JsonArray users = new JsonArray();
            JsonArray joinedTimes = new JsonArray();
            for (JsonObject present : State.page(presents, call.param("offset"), call.param("limit"))) {
                JsonObject user = state.byId("users", "userId", str(present, "userId"));
                if (user != null) {
                    users.add(publisher(user));
                    joinedTimes.add(str(present, "joinedTime"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("users", users);
            data.add("joinedTimes", joinedTimes);
            return data;
        });

        // ---- used trade ----

        server.handle(base + "addUsedTrade.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "usedTrade");
            int type = intOf(form, "usedTradeType");
            if (type != 1 && type != 2) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject trade = newPost(state, me);
            trade.addProperty("usedTradeType", type);
            // A new item is open whatever the form says.
            trade.addProperty("enable", true);
            setTradeDetails(trade, form);
            trade.addProperty("visitCnt", 0);
            trade.addProperty("starCnt", 0);
            trade.addProperty("commentCnt", 0);
            state.table("usedTrades").add(trade);
            return wrap("usedTrade", out(state, trade, me));
        });

        // Edits an item, or closes or reopens it (enable); a type of 0 keeps the type.
        server.handle(base + "updateUsedTrade.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "usedTrade");
            JsonObject trade = social(state, "usedTrades", str(form, "socialId"));
            mustOwn(trade, me);
            int type = intOf(form, "usedTradeType");
            if (type == 1 || type == 2) {
                trade.addProperty("usedTradeType", type);
            }
            if (form.has("enable")) {
                trade.addProperty("enable", bool(form.get("enable").getAsString()));
            }
            setTradeDetails(trade, form);
            return wrap("usedTrade", out(state, trade, me));
        });

        server.handle(base + "getUsedTrade.do", call -> wrap("usedTrade", out(state, social(state, "usedTrades", call.require("socialId")), call.user())));

        server.handle(base + "deleteUsedTrade.do", call -> {
            JsonObject me = call.user();
            JsonObject trade = social(state, "usedTrades", call.require("socialId"));
            mustOwn(trade, me);
            removeSocial(state, "usedTrades", trade);
            return new JsonObject();
        });

        server.handle(base + "listUsedTradeWithPaging.do", call -> {
            JsonObject me = call.user();
            return list(state, "usedTrades", newest(state.table("usedTrades")), call, me);
        });

        server.handle(base + "listUsedTradeByTypeAndScopeWithPaging.do", call -> {
            JsonObject me = call.user();
            List<JsonObject> trades = ofType(state.table("usedTrades"), call.param("usedTradeType"));
            return list(state, "usedTrades", inScope(state, trades, me, call.require("usedTradeScope")), call, me);
        });

        server.handle(base + "listUsedTradeByTypeAndCityIdWithPaging.do", call -> {
            JsonObject me = call.user();
            List<JsonObject> trades = ofType(state.where("usedTrades", "cityId", call.require("cityId")), call.param("usedTradeType"));
            return list(state, "usedTrades", newest(trades), call, me);
        });

        // ---- ride infos ----

        // One ride a role: a second one of the same role is refused (-410).
        server.handle(base + "addRideInfo.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "rideInfo");
            int role = intOf(form, "rideInfoRole");
            if (role != 1 && role != 2) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            if (myRide(state, me, role) != null) {
                throw new BackendServer.ApiError(ErrorCode.DUPLICATE_RIDE_INFO);
            }
            JsonObject ride = new JsonObject();
            ride.addProperty("socialId", state.newId());
            ride.addProperty("rideInfoRole", role);
            ride.addProperty("createTime", now());
            ride.addProperty("enable", true);
            ride.add("publishUser", publisher(me));
            setRideDetails(ride, form);
            if (empty(str(ride, "workTime")) || empty(str(ride, "homeTime"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            state.table("rideInfos").add(ride);
            return wrap("rideInfo", out(state, ride, me));
        });

        // Edits a ride's details, or pauses and resumes it (enable).
        server.handle(base + "updateRideInfo.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "rideInfo");
            JsonObject ride = social(state, "rideInfos", str(form, "socialId"));
            mustOwn(ride, me);
            if (form.has("enable") && !form.get("enable").isJsonNull()) {
                ride.addProperty("enable", bool(form.get("enable").getAsString()));
            }
            setRideDetails(ride, form);
            return wrap("rideInfo", out(state, ride, me));
        });

        // The open rides of one role, those nearest in time to my own ride's time for that
        // direction (1 to work, 2 home) first; rides I hid are left out.
        server.handle(base + "listRideInfoByRoleAndDirectionOrderByMyInfoWithPaging.do", call -> {
            final JsonObject me = call.user();
            final String role = call.require("rideInfoRole");
            final String timeField = "2".equals(call.require("rideInfoDirection")) ? "homeTime" : "workTime";
            Set<String> hidden = marked(state, "ignores", me);
            List<JsonObject> rides = new ArrayList<JsonObject>();
            for (JsonObject ride : newest(state.where("rideInfos", "rideInfoRole", role))) {
                if (bool(str(ride, "enable")) && !hidden.contains(str(ride, "socialId"))) {
                    rides.add(ride);
                }
            }
            JsonObject mine = myRide(state, me, "1".equals(role) ? 2 : 1);
            if (mine == null) {
                mine = myRide(state, me, "1".equals(role) ? 1 : 2);
            }
            if (mine != null && minutes(str(mine, timeField)) >= 0) {
                final int myMinutes = minutes(str(mine, timeField));
                rides.sort(Comparator.comparingInt(r -> {
                    int m = minutes(str(r, timeField));
                    return m < 0 ? Integer.MAX_VALUE : Math.abs(m - myMinutes);
                }));
            }
            JsonArray page = new JsonArray();
            for (JsonObject ride : State.page(rides, call.param("offset"), call.param("limit"))) {
                page.add(out(state, ride, me));
            }
            return wrap("rideInfos", page);
        });

        // Hides a ride from my lists (on false) or shows it again (on true).
        server.handle(base + "ignoreSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject item = anySocial(state, call.require("socialId"));
            String on = call.param("on");
            setMark(state, "ignores", me, item, on == null || !bool(on));
            return new JsonObject();
        });

        // ---- what topics, events, trades and rides share ----

        server.handle(base + "commentSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject form = body(call, "comment");
            JsonObject item = anySocial(state, str(form, "socialId"));
            String content = str(form, "content");
            if (empty(content) || content.length() > 500) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("socialCommentId", state.newId());
            comment.addProperty("socialId", str(item, "socialId"));
            comment.addProperty("content", content);
            comment.addProperty("createTime", now());
            String replyUserId = str(form, "replyUserId");
            JsonObject replyUser = empty(replyUserId) ? null : state.byId("users", "userId", replyUserId);
            if (replyUser != null) {
                comment.addProperty("replyUserId", replyUserId);
                comment.addProperty("replyUserNickname", str(replyUser, "nickname"));
            }
            comment.add("publishUser", publisher(me));
            state.table("comments").add(comment);
            count(item, "commentCnt", 1);
            notifyPublisher(item, me, content);
            return wrap("comment", comment.deepCopy());
        });

        server.handle(base + "listCommentSocialWithPaging.do", call -> {
            call.user();
            JsonObject item = anySocial(state, call.require("socialId"));
            JsonArray comments = new JsonArray();
            for (JsonObject comment : State.page(newest(state.where("comments", "socialId", str(item, "socialId"))),
                    call.param("offset"), call.param("limit"))) {
                JsonObject copy = comment.deepCopy();
                refreshPublisher(state, copy);
                comments.add(copy);
            }
            return wrap("comments", comments);
        });

        server.handle(base + "likeSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject item = anySocial(state, call.require("socialId"));
            int change = setMark(state, "likes", me, item, bool(call.require("on")));
            count(item, "likeCnt", change);
            return new JsonObject();
        });

        server.handle(base + "isLikeSocial.do", call -> {
            JsonObject me = call.user();
            return on(mark(state, "likes", me, anySocial(state, call.require("socialId"))) != null);
        });

        server.handle(base + "starSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject item = anySocial(state, call.require("socialId"));
            int change = setMark(state, "stars", me, item, bool(call.require("on")));
            count(item, "starCnt", change);
            return new JsonObject();
        });

        server.handle(base + "isStarredSocial.do", call -> {
            JsonObject me = call.user();
            return on(mark(state, "stars", me, anySocial(state, call.require("socialId"))) != null);
        });

        server.handle(base + "tipoffSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject item = anySocial(state, call.require("socialId"));
            tipoff(state, me, "socialId", str(item, "socialId"), call.require("content"));
            return new JsonObject();
        });

        server.handle(base + "tipoffSocialComment.do", call -> {
            JsonObject me = call.user();
            String commentId = call.require("socialCommentId");
            if (state.byId("comments", "socialCommentId", commentId) == null) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            tipoff(state, me, "socialCommentId", commentId, call.require("content"));
            return new JsonObject();
        });

        // Counts a look at an item by someone else than its publisher.
        server.handle(base + "visitSocial.do", call -> {
            JsonObject me = call.user();
            JsonObject item = anySocial(state, call.require("socialId"));
            if (!str(me, "userId").equals(publisherId(item))) {
                count(item, "visitCnt", 1);
            }
            return new JsonObject();
        });

        // My posts: the events and used trades I published.
        server.handle(base + "listInfoOfPublish.do", call -> {
            JsonObject me = call.user();
            String userId = str(me, "userId");
            JsonObject data = new JsonObject();
            data.add("activities", outAll(state, byPublisher(state.table("activities"), userId), me));
            data.add("usedTrades", outAll(state, byPublisher(state.table("usedTrades"), userId), me));
            return data;
        });

        // My collection: the events and used trades I starred, and the adverts I marked.
        server.handle(base + "listInfoOfStar.do", call -> {
            JsonObject me = call.user();
            Set<String> starred = marked(state, "stars", me);
            List<JsonObject> events = new ArrayList<JsonObject>();
            for (JsonObject event : newest(state.table("activities"))) {
                if (starred.contains(str(event, "socialId"))) {
                    events.add(event);
                }
            }
            List<JsonObject> trades = new ArrayList<JsonObject>();
            for (JsonObject trade : newest(state.table("usedTrades"))) {
                if (starred.contains(str(trade, "socialId"))) {
                    trades.add(trade);
                }
            }
            JsonArray adverts = new JsonArray();
            for (JsonObject favorite : state.where("favorites", "userId", str(me, "userId"))) {
                JsonObject advert = state.byId("adverts", "advertId", str(favorite, "targetId"));
                if (advert != null) {
                    adverts.add(advert.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.add("activities", outAll(state, events, me));
            data.add("usedTrades", outAll(state, trades, me));
            data.add("adverts", adverts);
            return data;
        });
    }

    // ---- helpers ----

    /**
     * Tells the publisher of an event (targetType 1) or a used-trade item (2) of a comment someone
     * else left on it, as the chat's comment notice (ChatApi.postNotice) that the app's comment
     * list reads and opens the item from.
     */
    private static void notifyPublisher(JsonObject item, JsonObject me, String content) {
        int targetType = item.has("activityType") ? 1 : item.has("usedTradeType") ? 2 : 0;
        String publisherId = publisherId(item);
        if (targetType == 0 || publisherId == null || publisherId.equals(str(me, "userId"))) {
            return;
        }
        JsonElement photos = item.get("photoUrls");
        String thumb = photos != null && photos.isJsonArray() && photos.getAsJsonArray().size() > 0
                ? photos.getAsJsonArray().get(0).getAsString() : "";
        JsonObject data = new JsonObject();
        data.addProperty("targetType", targetType);
        data.addProperty("targetId", str(item, "socialId"));
        data.addProperty("targetThumbUrl", thumb);
        data.addProperty("pubUserNickname", str(me, "nickname"));
        data.addProperty("pubUserPortraitUrl", str(me, "portraitUrl") == null ? "" : str(me, "portraitUrl"));
        data.addProperty("content", content);
        ChatApi.postNotice(publisherId, data);
    }

    /** The object the request nests its fields in ({"topic": {...}}), or -1. */
    private static JsonObject body(BackendServer.Call call, String name) throws BackendServer.ApiError {
        JsonElement e = call.json.get(name);
        if (e == null || !e.isJsonObject()) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        return e.getAsJsonObject();
    }

    /** A new post's common fields: id, time, the publisher, his zone and city. */
    private static JsonObject newPost(State state, JsonObject me) {
        JsonObject post = new JsonObject();
        post.addProperty("socialId", state.newId());
        post.addProperty("createTime", now());
        List<JsonObject> households = state.where("zoneUsers", "userId", str(me, "userId"));
        if (!households.isEmpty()) {
            post.addProperty("l1ZoneId", str(households.get(0), "l1ZoneId"));
        }
        post.addProperty("cityId", str(me, "cityId"));
        post.add("publishUser", publisher(me));
        return post;
    }

    private static JsonObject publisher(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", str(user, "userId"));
        p.addProperty("nickname", str(user, "nickname"));
        p.addProperty("portraitUrl", str(user, "portraitUrl"));
        p.addProperty("mobile", str(user, "mobile"));
        return p;
    }

    private static String publisherId(JsonObject row) {
        JsonElement p = row.get("publishUser");
        return p != null && p.isJsonObject() ? str(p.getAsJsonObject(), "userId") : null;
    }

    private static void refreshPublisher(State state, JsonObject copy) {
        String userId = publisherId(copy);
        JsonObject user = userId == null ? null : state.byId("users", "userId", userId);
        if (user != null) {
            copy.add("publishUser", publisher(user));
        }
    }

    /** A row as the app gets it: a copy with its publisher as he is now, and for an event whether I joined it. */
    private static JsonObject out(State state, JsonObject row, JsonObject me) {
        JsonObject copy = row.deepCopy();
        refreshPublisher(state, copy);
        if (row.has("activityType")) {
            copy.addProperty("joined", mark(state, "presents", me, row) != null);
        }
        return copy;
    }

    private static JsonArray outAll(State state, List<JsonObject> rows, JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(out(state, row, me));
        }
        return a;
    }

    /** {"<table>": [a page of rows]} for the offset and limit of the call. */
    private static JsonObject list(State state, String table, List<JsonObject> rows, BackendServer.Call call, JsonObject me) {
        return wrap(table, outAll(state, State.page(rows, call.param("offset"), call.param("limit")), me));
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(name, value);
        return data;
    }

    private static JsonObject on(boolean value) {
        JsonObject data = new JsonObject();
        data.addProperty("on", value);
        return data;
    }

    /** Newest first (by time, then by id). */
    private static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        sorted.sort(Comparator.comparing((JsonObject r) -> String.valueOf(str(r, "createTime")))
                .thenComparingLong(r -> idNumber(r)).reversed());
        return sorted;
    }

    private static long idNumber(JsonObject row) {
        String id = str(row, "socialId");
        if (id == null) {
            id = str(row, "socialCommentId");
        }
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Scope 1: the posts of the zones I have a household in; any other scope: those of my city. */
    private static List<JsonObject> inScope(State state, List<JsonObject> rows, JsonObject me, String scope) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if ("1".equals(scope)) {
            Set<String> zones = new HashSet<String>();
            for (JsonObject household : state.where("zoneUsers", "userId", str(me, "userId"))) {
                zones.add(str(household, "l1ZoneId"));
            }
            for (JsonObject row : rows) {
                if (zones.contains(str(row, "l1ZoneId"))) {
                    out.add(row);
                }
            }
        } else {
            String cityId = str(me, "cityId");
            for (JsonObject row : rows) {
                if (cityId != null && cityId.equals(str(row, "cityId"))) {
                    out.add(row);
                }
            }
        }
        return newest(out);
    }

    private static List<JsonObject> ofType(List<JsonObject> trades, String type) {
        if (empty(type) || "0".equals(type)) {
            return trades;
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject trade : trades) {
            if (type.equals(str(trade, "usedTradeType"))) {
                out.add(trade);
            }
        }
        return out;
    }

    private static List<JsonObject> byPublisher(List<JsonObject> rows, String userId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : newest(rows)) {
            if (userId.equals(publisherId(row))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The row of the table with that socialId, or -1. */
    private static JsonObject social(State state, String table, String socialId) throws BackendServer.ApiError {
        JsonObject row = empty(socialId) ? null : state.byId(table, "socialId", socialId);
        if (row == null) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        return row;
    }

    /** The topic, event, trade or ride with that socialId, or -1. */
    private static JsonObject anySocial(State state, String socialId) throws BackendServer.ApiError {
        if (!empty(socialId)) {
            for (String table : SOCIAL_TABLES) {
                JsonObject row = state.byId(table, "socialId", socialId);
                if (row != null) {
                    return row;
                }
            }
        }
        throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
    }

    private static void mustOwn(JsonObject row, JsonObject me) throws BackendServer.ApiError {
        if (!str(me, "userId").equals(publisherId(row))) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
    }

    /** Removes a post with its comments and the marks on it. */
    private static void removeSocial(State state, String table, JsonObject row) {
        String socialId = str(row, "socialId");
        state.table(table).remove(row);
        for (String marks : new String[]{"comments", "likes", "stars", "presents", "ignores"}) {
            Iterator<JsonObject> it = state.table(marks).iterator();
            while (it.hasNext()) {
                if (socialId.equals(str(it.next(), "socialId"))) {
                    it.remove();
                }
            }
        }
    }

    /** My row in a mark table (likes, stars, presents, ignores) for the item, or null. */
    private static JsonObject mark(State state, String table, JsonObject me, JsonObject item) {
        String socialId = str(item, "socialId");
        for (JsonObject row : state.where(table, "userId", str(me, "userId"))) {
            if (socialId.equals(str(row, "socialId"))) {
                return row;
            }
        }
        return null;
    }

    /** Sets or clears my mark on the item; answers how the count of marks changed (1, -1 or 0). */
    private static int setMark(State state, String table, JsonObject me, JsonObject item, boolean on) {
        JsonObject row = mark(state, table, me, item);
        if (on && row == null) {
            row = new JsonObject();
            row.addProperty("userId", str(me, "userId"));
            row.addProperty("socialId", str(item, "socialId"));
            state.table(table).add(row);
            return 1;
        }
        if (!on && row != null) {
            state.table(table).remove(row);
            return -1;
        }
        return 0;
    }

    /** The socialIds I marked in a mark table. */
    private static Set<String> marked(State state, String table, JsonObject me) {
        Set<String> ids = new HashSet<String>();
        for (JsonObject row : state.where(table, "userId", str(me, "userId"))) {
            ids.add(str(row, "socialId"));
        }
        return ids;
    }

    private static void tipoff(State state, JsonObject me, String field, String id, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", str(me, "userId"));
        row.addProperty(field, id);
        row.addProperty("content", content);
        row.addProperty("createTime", now());
        state.table("tipoffs").add(row);
    }

    private static void count(JsonObject row, String field, int change) {
        row.addProperty(field, Math.max(0, intOf(row, field) + change));
    }

    /** My ride of that role, or null. */
    private static JsonObject myRide(State state, JsonObject me, int role) {
        for (JsonObject ride : state.where("rideInfos", "rideInfoRole", String.valueOf(role))) {
            if (str(me, "userId").equals(publisherId(ride))) {
                return ride;
            }
        }
        return null;
    }

    private static void setRideDetails(JsonObject ride, JsonObject form) {
        for (String field : new String[]{"workTime", "homeTime", "address", "district", "block", "carLicense", "carModel"}) {
            if (form.has(field) && !form.get(field).isJsonNull()) {
                ride.addProperty(field, form.get(field).getAsString());
            }
        }
        if (form.has("apportion") && !form.get("apportion").isJsonNull()) {
            ride.addProperty("apportion", form.get("apportion").getAsInt());
        }
    }

    private static void setTradeDetails(JsonObject trade, JsonObject form) throws BackendServer.ApiError {
        String title = str(form, "title");
        if (empty(title) || intOf(form, "priceNow") < 0 || intOf(form, "priceOrg") < 0) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        trade.addProperty("title", title);
        trade.addProperty("content", str(form, "content"));
        trade.addProperty("priceOrg", intOf(form, "priceOrg"));
        trade.addProperty("priceNow", intOf(form, "priceNow"));
        trade.addProperty("freeShipping", form.has("freeShipping") && bool(form.get("freeShipping").getAsString()));
        trade.addProperty("contactNo", str(form, "contactNo"));
        trade.add("photoUrls", form.has("photoUrls") && form.get("photoUrls").isJsonArray()
                ? form.get("photoUrls").deepCopy() : new JsonArray());
    }

    /** The minutes since midnight of a "yyyy-MM-dd HH:mm[:ss]" time, or -1. */
    private static int minutes(String time) {
        if (time == null || time.length() < 16) {
            return -1;
        }
        try {
            return Integer.parseInt(time.substring(11, 13)) * 60 + Integer.parseInt(time.substring(14, 16));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private SocialApi() {
    }
}
