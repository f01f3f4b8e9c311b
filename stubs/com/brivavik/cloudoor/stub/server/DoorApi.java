/*
 * Part of the backend stand-in (see BackendServer): the door and key endpoints (door download,
 * key lists, lending and giving back keys, car position, attendance sign-in and records, the
 * open-door log, the red packet grabbed at a door, the merchant iBeacon UUIDs).
 *
 * Tables it reads (rows of seed-door.json, beside this file, and of seed.json):
 *   users       {userId, mobile, nickname, ...}                 (seed.json)
 *   zones       {l1ZoneId, l1ZoneName, financialPhone, wifiEnabled}  (seed.json)
 *   zoneUsers   households {zoneUserId, userId, l1ZoneId, l2ZoneName, l3ZoneName, unit}
 *   doors       {doorId, deviceId, doorType (1 door, 2 car gate, 3 attendance), doorName,
 *                defaultRssi, direction, l1ZoneId}
 *   keys        {keyId, userId (holder), zoneUserId, l1ZoneId, name, doorType, doorIds:[doorId],
 *                authStatus (1 usable and lendable, 2 lent out), authFrom, authTo,
 *                and for a borrowed key: fromUserId, fromKeyId, createTime}
 *   cars        {userId, l1ZoneId, plateNum, carStatus (1 own, 2 borrowed, 3 lent out),
 *                carPosStatus, and for a borrowed car: fromUserId}
 *   offices     {doorId, onTime, offTime}: the working hours of an attendance door
 *   rpActivities {activityId, l1ZoneId, rpName, rpType, remaining}: red packets to grab at doors
 *   ibeacons    {uuid, major, l1ZoneId, merchantId}: the merchants' iBeacons (MerchantApi reads
 *               them too)
 * and keeps signs {userId, doorId, date, on, off}, doorLogs {type, time, doorId, result, userId,
 * model} and rpGrabs {activityId, userId}; a grabbed red packet goes into HomeApi's redPackets.
 * Times are "yyyy-MM-dd HH:mm:ss" on this machine's clock.
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.brivavik.cloudoor.stub.server.State.intOf;
import static com.brivavik.cloudoor.stub.server.State.now;
import static com.brivavik.cloudoor.stub.server.State.str;

/**
 * Loads seed-door.json into the server's shared State, then registers handlers that each look up
 * the calling user through call.user() and read or change rows of that State's tables in place.
 * Refusals surface as BackendServer.ApiError with the codes above or ErrorCode.BAD_PARAMS. A lend
 * copies the owner's key row into a new row for the borrower that records fromUserId and
 * fromKeyId. A car lend also marks the owner's key and car as lent and adds a borrowed copy of the
 * car, and giving the key back undoes these changes. Whether a key is in force is decided by
 * comparing its authFrom and authTo to now() as strings.
 */
final class DoorApi {

    /** The app's error codes (util/ErrorMessages) these endpoints answer with. */
    static final int CAR_STILL_LENT = -100;
    static final int USER_NOT_REGISTERED = -101;
    static final int TEMP_KEY_EXISTS = -103;
    static final int CANNOT_AUTHORIZE_SELF = -104;
    static final int ONE_CAR_PER_COMMUNITY = -105;
    static final int CAR_NOT_LENT = -107;
    static final int ALREADY_SIGNED_IN = -91;

    /** A key lent with no end time stays lent until given back. */
    static final String UNTIL_GIVEN_BACK = "2099-12-31 23:59:59";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    static void register(BackendServer server) {
        server.state.load("seed-door.json");
        final State state = server.state;

        // The doors the user may open now (own and borrowed keys in force) and the user's cars;
        // the app stores them as its keys.
        server.handle("/user/door/download.do", call -> {
            call.require("appId");
            String userId = str(call.user(), "userId");
            String now = now();
            Map<String, JsonObject> auths = new LinkedHashMap<String, JsonObject>();
            for (JsonObject key : state.where("keys", "userId", userId)) {
                if (!inForce(key, now)) {
                    continue;
                }
                for (String doorId : strings(key.getAsJsonArray("doorIds"))) {
                    JsonObject door = state.byId("doors", "doorId", doorId);
                    if (door != null && !auths.containsKey(doorId)) {
                        auths.put(doorId, doorAuth(state, door));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("doorAuths", State.array(new ArrayList<JsonObject>(auths.values())));
            JsonArray cars = new JsonArray();
            for (JsonObject car : state.where("cars", "userId", userId)) {
                JsonObject c = new JsonObject();
                c.addProperty("l1ZoneId", str(car, "l1ZoneId"));
                c.addProperty("plateNum", str(car, "plateNum"));
                c.addProperty("carStatus", str(car, "carStatus"));
                c.addProperty("carPosStatus", str(car, "carPosStatus"));
                cars.add(c);
            }
            data.add("cars", cars);
            return data;
        });

        // My own keys, by household.
        server.handle("/user/api/keys/my.do", call -> {
            String userId = str(call.user(), "userId");
            List<JsonObject> own = new ArrayList<JsonObject>();
            for (JsonObject key : state.where("keys", "userId", userId)) {
                if (!key.has("fromUserId")) {
                    own.add(key);
                }
            }
            return byHousehold(state, own);
        });

        // The keys lent to me, by the lender's household.
        server.handle("/user/api/keys/myBorrow.do", call -> {
            String userId = str(call.user(), "userId");
            List<JsonObject> borrowed = new ArrayList<JsonObject>();
            for (JsonObject key : state.where("keys", "userId", userId)) {
                if (key.has("fromUserId")) {
                    borrowed.add(key);
                }
            }
            return byHousehold(state, borrowed);
        });

        // The keys I lent, by the day of lending (newest first), then by address.
        server.handle("/user/api/keys/myAuth.do", call -> {
            String userId = str(call.user(), "userId");
            Map<String, Map<String, JsonArray>> byDate = new java.util.TreeMap<String, Map<String, JsonArray>>(
                    java.util.Collections.reverseOrder());
            for (JsonObject key : state.where("keys", "fromUserId", userId)) {
                String date = str(key, "createTime").substring(0, 10);
                Map<String, JsonArray> byAddress = byDate.get(date);
                if (byAddress == null) {
                    byAddress = new LinkedHashMap<String, JsonArray>();
                    byDate.put(date, byAddress);
                }
                String address = address(state, str(key, "zoneUserId"));
                if (!byAddress.containsKey(address)) {
                    byAddress.put(address, new JsonArray());
                }
                byAddress.get(address).add(appKey(state, key));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, JsonArray>> day : byDate.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("date", day.getKey());
                JsonArray records = new JsonArray();
                for (Map.Entry<String, JsonArray> place : day.getValue().entrySet()) {
                    JsonObject record = new JsonObject();
                    record.addProperty("address", place.getKey());
                    record.add("keys", place.getValue());
                    records.add(record);
                }
                item.add("records", records);
                out.add(item);
            }
            return out;
        });

        // Lends my door keys (type 1) of a household to a user, from authFrom to authTo.
        server.handle("/user/api/keys/lend.do", call -> {
            JsonObject me = call.user();
            String zoneUserId = call.require("zoneUserId");
            String authFrom = call.require("authFrom");
            String authTo = call.param("authTo");
            if (authTo == null || authTo.isEmpty()) {
                authTo = UNTIL_GIVEN_BACK;
            }
            JsonObject target = target(state, call, me);
            List<JsonObject> lendable = new ArrayList<JsonObject>();
            for (JsonObject key : ownKeys(state, str(me, "userId"), zoneUserId)) {
                if (intOf(key, "doorType") == 1 && intOf(key, "authStatus") == 1) {
                    lendable.add(key);
                }
            }
            if (lendable.isEmpty()) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            String now = now();
            for (JsonObject key : lendable) {
                for (JsonObject lent : state.where("keys", "fromKeyId", str(key, "keyId"))) {
                    if (str(target, "userId").equals(str(lent, "userId")) && inForce(lent, now)) {
                        throw new BackendServer.ApiError(TEMP_KEY_EXISTS);
                    }
                }
            }
            for (JsonObject key : lendable) {
                state.table("keys").add(borrowedKey(state, key, me, target, authFrom, authTo, now));
            }
            return JsonNull.INSTANCE;
        });

        // Lends my car gate key of a household, by name, to a user from authFrom until given
        // back: my car there is lent out, the user gets it as a borrowed car.
        server.handle("/user/api/keys/lendCar.do", call -> {
            JsonObject me = call.user();
            String userId = str(me, "userId");
            String zoneUserId = call.require("zoneUserId");
            String name = call.require("name");
            String authFrom = call.require("authFrom");
            JsonObject target = target(state, call, me);
            JsonObject key = null;
            for (JsonObject k : ownKeys(state, userId, zoneUserId)) {
                if (intOf(k, "doorType") == 2 && name.equals(str(k, "name"))) {
                    key = k;
                }
            }
            if (key == null) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            String l1ZoneId = str(key, "l1ZoneId");
            JsonObject car = car(state, userId, l1ZoneId);
            if (intOf(key, "authStatus") == 2 || (car != null && "3".equals(str(car, "carStatus")))) {
                throw new BackendServer.ApiError(CAR_STILL_LENT);
            }
            if (car == null) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            if (car(state, str(target, "userId"), l1ZoneId) != null) {
                throw new BackendServer.ApiError(ONE_CAR_PER_COMMUNITY);
            }
            state.table("keys").add(borrowedKey(state, key, me, target, authFrom, UNTIL_GIVEN_BACK, now()));
            key.addProperty("authStatus", 2);
            car.addProperty("carStatus", "3");
            JsonObject borrowedCar = car.deepCopy();
            borrowedCar.addProperty("userId", str(target, "userId"));
            borrowedCar.addProperty("carStatus", "2");
            borrowedCar.addProperty("fromUserId", userId);
            state.table("cars").add(borrowedCar);
            return JsonNull.INSTANCE;
        });

        // Gives back a key lent to me (zone and key name); a car goes back to its owner.
        server.handle("/user/api/keys/remand.do", call -> {
            String userId = str(call.user(), "userId");
            String l1ZoneId = call.require("l1ZoneId");
            String name = call.require("name");
            JsonObject borrowed = null;
            for (JsonObject key : state.where("keys", "userId", userId)) {
                if (key.has("fromUserId") && l1ZoneId.equals(str(key, "l1ZoneId")) && name.equals(str(key, "name"))) {
                    borrowed = key;
                }
            }
            if (borrowed == null) {
                throw new BackendServer.ApiError(CAR_NOT_LENT);
            }
            state.table("keys").remove(borrowed);
            if (intOf(borrowed, "doorType") == 2) {
                JsonObject ownerKey = state.byId("keys", "keyId", str(borrowed, "fromKeyId"));
                if (ownerKey != null) {
                    ownerKey.addProperty("authStatus", 1);
                }
                String ownerId = str(borrowed, "fromUserId");
                for (Iterator<JsonObject> it = state.table("cars").iterator(); it.hasNext(); ) {
                    JsonObject car = it.next();
                    if (userId.equals(str(car, "userId")) && l1ZoneId.equals(str(car, "l1ZoneId"))
                            && ownerId.equals(str(car, "fromUserId"))) {
                        it.remove();
                    }
                }
                JsonObject ownerCar = car(state, ownerId, l1ZoneId);
                if (ownerCar != null) {
                    ownerCar.addProperty("carStatus", "1");
                }
            }
            return JsonNull.INSTANCE;
        });

        // Sets where my car is (carPosStatus, 0 outside) at a zone's car gate.
        server.handle("/user/api/car/updatePosStatus.do", call -> {
            String userId = str(call.user(), "userId");
            String l1ZoneId = call.require("l1ZoneId");
            String plateNum = call.require("plateNum");
            String carPosStatus = call.require("carPosStatus");
            JsonObject car = car(state, userId, l1ZoneId);
            if (car == null || !plateNum.equals(str(car, "plateNum"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            car.addProperty("carPosStatus", carPosStatus);
            return JsonNull.INSTANCE;
        });

        // Signs in (type 1, once a day) or out (type 2, the last one counts) at an attendance
        // door the user holds a key for.
        server.handle("/user/api/sign.do", call -> {
            String userId = str(call.user(), "userId");
            String doorId = call.require("doorId");
            String type = call.require("type");
            JsonObject door = state.byId("doors", "doorId", doorId);
            if (door == null || intOf(door, "doorType") != 3 || !holdsKey(state, userId, doorId, now())) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            LocalDateTime now = LocalDateTime.now();
            String today = now.toLocalDate().toString();
            JsonObject sign = null;
            for (JsonObject s : state.where("signs", "userId", userId)) {
                if (doorId.equals(str(s, "doorId")) && today.equals(str(s, "date"))) {
                    sign = s;
                }
            }
            if (sign == null) {
                sign = new JsonObject();
                sign.addProperty("userId", userId);
                sign.addProperty("doorId", doorId);
                sign.addProperty("date", today);
                state.table("signs").add(sign);
            }
            if ("1".equals(type)) {
                if (sign.has("on")) {
                    throw new BackendServer.ApiError(ALREADY_SIGNED_IN);
                }
                sign.addProperty("on", now.format(TIME));
                JsonObject answer = new JsonObject();
                answer.addProperty("date", today);
                answer.addProperty("on", str(sign, "on"));
                return answer;
            } else if ("2".equals(type)) {
                sign.addProperty("off", now.format(TIME));
                return JsonNull.INSTANCE;
            }
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        });

        // My attendance from one day to another (yyyy-MM-dd): the days signed, and which of them
        // began after or ended before the office hours of their door.
        server.handle("/user/api/office/getSigns.do", call -> {
            String userId = str(call.user(), "userId");
            String from = call.require("from");
            String to = call.require("to");
            try {
                LocalDate.parse(from);
                LocalDate.parse(to);
            } catch (RuntimeException e) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            List<JsonObject> days = new ArrayList<JsonObject>();
            for (JsonObject s : state.where("signs", "userId", userId)) {
                String date = str(s, "date");
                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                    days.add(s);
                }
            }
            days.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
            JsonArray signs = new JsonArray();
            JsonArray lates = new JsonArray();
            JsonArray earlies = new JsonArray();
            for (JsonObject s : days) {
                JsonObject sign = new JsonObject();
                sign.addProperty("date", str(s, "date"));
                sign.addProperty("on", str(s, "on"));
                sign.addProperty("off", str(s, "off"));
                signs.add(sign);
                JsonObject office = state.byId("offices", "doorId", str(s, "doorId"));
                if (office == null) {
                    continue;
                }
                if (s.has("on") && str(s, "on").compareTo(str(office, "onTime")) > 0) {
                    lates.add(str(s, "date"));
                }
                if (s.has("off") && str(s, "off").compareTo(str(office, "offTime")) < 0) {
                    earlies.add(str(s, "date"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("signs", signs);
            data.add("lates", lates);
            data.add("earlies", earlies);
            return data;
        });

        // The open-door log: datas is one record {time, doorId, result, userId, model} or an
        // array of them (an offline log uploaded later).
        server.handle("/user/stat/add.do", call -> {
            String userId = str(call.user(), "userId");
            String type = call.require("type");
            JsonElement datas;
            try {
                datas = JsonParser.parseString(call.require("datas"));
            } catch (RuntimeException e) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonArray records = new JsonArray();
            if (datas.isJsonArray()) {
                records = datas.getAsJsonArray();
            } else if (datas.isJsonObject()) {
                records.add(datas);
            } else {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            for (JsonElement e : records) {
                if (!e.isJsonObject()) {
                    throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
                }
                JsonObject log = e.getAsJsonObject().deepCopy();
                log.addProperty("type", type);
                log.addProperty("uploadedBy", userId);
                state.table("doorLogs").add(log);
            }
            return JsonNull.INSTANCE;
        });

        // Grabs a red packet of the door's zone, if one is left that the user hasn't had: true
        // puts it among the user's red packets.
        server.handle("/user/activity/rp/grab.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject door = state.byId("doors", "doorId", call.require("doorId"));
            if (door == null) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            for (JsonObject activity : state.where("rpActivities", "l1ZoneId", str(door, "l1ZoneId"))) {
                if (intOf(activity, "remaining") <= 0 || grabbed(state, str(activity, "activityId"), userId)) {
                    continue;
                }
                activity.addProperty("remaining", intOf(activity, "remaining") - 1);
                JsonObject grab = new JsonObject();
                grab.addProperty("activityId", str(activity, "activityId"));
                grab.addProperty("userId", userId);
                state.table("rpGrabs").add(grab);
                JsonObject packet = new JsonObject();
                packet.addProperty("rpId", state.newId());
                packet.addProperty("userId", userId);
                packet.addProperty("rpName", str(activity, "rpName"));
                packet.addProperty("rpType", intOf(activity, "rpType"));
                packet.addProperty("used", false);
                packet.addProperty("createTime", now());
                JsonObject zone = state.byId("zones", "l1ZoneId", str(door, "l1ZoneId"));
                packet.addProperty("l1ZoneName", zone == null ? null : str(zone, "l1ZoneName"));
                state.table("redPackets").add(packet);
                return new JsonPrimitive(true);
            }
            return new JsonPrimitive(false);
        });

        // The UUIDs of the merchant iBeacons in the user's zones.
        server.handle("/user/api/merchant/ibeacon/getByUserLocation.do", call -> {
            Set<String> zoneIds = HomeApi.myZoneIds(state, call.user());
            Set<String> uuids = new LinkedHashSet<String>();
            for (JsonObject beacon : state.table("ibeacons")) {
                if (zoneIds.contains(str(beacon, "l1ZoneId"))) {
                    uuids.add(str(beacon, "uuid"));
                }
            }
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (String uuid : uuids) {
                list.add(uuid);
            }
            data.add("uuids", list);
            return data;
        });
    }

    private static JsonObject doorAuth(State state, JsonObject door) {
        JsonObject auth = new JsonObject();
        auth.addProperty("doorId", str(door, "doorId"));
        auth.addProperty("deviceId", str(door, "deviceId"));
        auth.addProperty("doorType", intOf(door, "doorType"));
        auth.addProperty("doorName", str(door, "doorName"));
        auth.addProperty("defaultRssi", intOf(door, "defaultRssi"));
        auth.addProperty("direction", str(door, "direction"));
        auth.addProperty("zoneId", str(door, "l1ZoneId"));
        JsonObject zone = state.byId("zones", "l1ZoneId", str(door, "l1ZoneId"));
        if (zone != null) {
            auth.add("l1Zone", HomeApi.l1ZoneInfo(zone));
        }
        return auth;
    }

    /** Keys grouped by household as DoorKeyBean: {l1ZoneId, zoneUserId, address, keys:[Key]}. */
    private static JsonArray byHousehold(State state, List<JsonObject> keys) {
        Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
        for (JsonObject key : keys) {
            String zoneUserId = str(key, "zoneUserId");
            JsonObject group = groups.get(zoneUserId);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("l1ZoneId", str(key, "l1ZoneId"));
                group.addProperty("zoneUserId", zoneUserId);
                group.addProperty("address", address(state, zoneUserId));
                group.add("keys", new JsonArray());
                groups.put(zoneUserId, group);
            }
            group.getAsJsonArray("keys").add(appKey(state, key));
        }
        JsonArray out = new JsonArray();
        for (JsonObject group : groups.values()) {
            out.add(group);
        }
        return out;
    }

    /** A key as the app's Key reads it. */
    private static JsonObject appKey(State state, JsonObject key) {
        JsonObject k = new JsonObject();
        k.addProperty("name", str(key, "name"));
        k.addProperty("doorType", intOf(key, "doorType"));
        k.addProperty("authStatus", intOf(key, "authStatus"));
        k.addProperty("authFrom", str(key, "authFrom"));
        k.addProperty("authTo", str(key, "authTo"));
        if (key.has("fromUserId")) {
            JsonObject from = state.byId("users", "userId", str(key, "fromUserId"));
            k.addProperty("fromNickname", from == null ? null : str(from, "nickname"));
        }
        return k;
    }

    /** A household's address: zone, building, unit. */
    private static String address(State state, String zoneUserId) {
        JsonObject household = state.byId("zoneUsers", "zoneUserId", zoneUserId);
        if (household == null) {
            return "";
        }
        JsonObject zone = state.byId("zones", "l1ZoneId", str(household, "l1ZoneId"));
        StringBuilder sb = new StringBuilder();
        if (zone != null && str(zone, "l1ZoneName") != null) {
            sb.append(str(zone, "l1ZoneName"));
        }
        for (String part : new String[]{str(household, "l2ZoneName"), str(household, "l3ZoneName"), str(household, "unit")}) {
            if (part != null && !part.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return sb.toString();
    }

    /** The user a lend names, by mobile or by trgUserId; not the lender. */
    private static JsonObject target(State state, BackendServer.Call call, JsonObject me) throws BackendServer.ApiError {
        String mobile = call.param("mobile");
        String trgUserId = call.param("trgUserId");
        JsonObject target;
        if (mobile != null && !mobile.isEmpty()) {
            target = state.byId("users", "mobile", mobile);
        } else if (trgUserId != null && !trgUserId.isEmpty()) {
            target = state.byId("users", "userId", trgUserId);
        } else {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        if (target == null) {
            throw new BackendServer.ApiError(USER_NOT_REGISTERED);
        }
        if (str(me, "userId").equals(str(target, "userId"))) {
            throw new BackendServer.ApiError(CANNOT_AUTHORIZE_SELF);
        }
        return target;
    }

    private static JsonObject borrowedKey(State state, JsonObject key, JsonObject from, JsonObject to,
            String authFrom, String authTo, String now) {
        JsonObject lent = key.deepCopy();
        lent.addProperty("keyId", state.newId());
        lent.addProperty("userId", str(to, "userId"));
        lent.addProperty("authStatus", 1);
        lent.addProperty("authFrom", authFrom);
        lent.addProperty("authTo", authTo);
        lent.addProperty("fromUserId", str(from, "userId"));
        lent.addProperty("fromKeyId", str(key, "keyId"));
        lent.addProperty("createTime", now);
        return lent;
    }

    private static List<JsonObject> ownKeys(State state, String userId, String zoneUserId) {
        List<JsonObject> own = new ArrayList<JsonObject>();
        for (JsonObject key : state.where("keys", "userId", userId)) {
            if (!key.has("fromUserId") && zoneUserId.equals(str(key, "zoneUserId"))) {
                own.add(key);
            }
        }
        return own;
    }

    private static JsonObject car(State state, String userId, String l1ZoneId) {
        for (JsonObject car : state.where("cars", "userId", userId)) {
            if (l1ZoneId.equals(str(car, "l1ZoneId"))) {
                return car;
            }
        }
        return null;
    }

    private static boolean holdsKey(State state, String userId, String doorId, String now) {
        for (JsonObject key : state.where("keys", "userId", userId)) {
            if (inForce(key, now) && strings(key.getAsJsonArray("doorIds")).contains(doorId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean grabbed(State state, String activityId, String userId) {
        for (JsonObject grab : state.where("rpGrabs", "activityId", activityId)) {
            if (userId.equals(str(grab, "userId"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inForce(JsonObject key, String now) {
        return str(key, "authFrom").compareTo(now) <= 0 && str(key, "authTo").compareTo(now) >= 0;
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<String>();
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private DoorApi() {
    }
}
