/*
 * Part of the backend stand-in (see BackendServer): the home screens' endpoints (banners, grid counts, tags, red packets, zones, almanac).
 *
 * Tables it reads (rows of seed-home.json, beside this file, and of seed.json):
 *   zones       {l1ZoneId, l1ZoneName, financialPhone, wifiEnabled, publicZone}
 *   zoneUsers   households: {zoneUserId, userId, l1ZoneId, l2ZoneName, l3ZoneName, unit}
 *   banners     {l1ZoneId, type:"1", title, content, createDate, link, propertyCompany}
 *               or {l1ZoneId, type:"2", photoUrl, link}
 *   notices, surveys   {l1ZoneId, title, ...}: counted for the service grid's badges
 *   redPackets  {rpId, userId, rpName, rpType (1 weixin, 2 real, 3 property), used, ...}
 *   rideInfos   {socialId, rideInfoRole (1 owner, 2 passenger), enable, publishUser:{userId, ...}, ...}
 * and keeps tempAuths {userId, l1ZoneId, createTime} for the public zones a user scanned into.
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.brivavik.cloudoor.stub.server.State.str;

final class HomeApi {

    static void register(BackendServer server) {
        server.state.load("seed-home.json");
        State state = server.state;

        // The service tab's banner pages: those of the signed-in user's zones.
        server.handle("/user/prop/zone/getBannerRotate.do", call -> {
            Set<String> zoneIds = myZoneIds(state, call.user());
            List<JsonObject> banners = new ArrayList<JsonObject>();
            for (JsonObject banner : state.table("banners")) {
                if (zoneIds.contains(str(banner, "l1ZoneId"))) {
                    banners.add(banner);
                }
            }
            return State.array(banners);
        });

        // The service grid's badges: [notices, surveys] of the user's zones.
        server.handle("/user/prop/zone/getGridCount.do", call -> {
            Set<String> zoneIds = myZoneIds(state, call.user());
            JsonArray counts = new JsonArray();
            counts.add(countInZones(state.table("notices"), zoneIds));
            counts.add(countInZones(state.table("surveys"), zoneIds));
            return counts;
        });

        // Push tags: the names of the user's zones.
        server.handle("/user/api/getTags.do", call -> {
            JsonArray tags = new JsonArray();
            for (String zoneId : myZoneIds(state, call.user())) {
                JsonObject zone = state.byId("zones", "l1ZoneId", zoneId);
                if (zone != null && str(zone, "l1ZoneName") != null) {
                    tags.add(str(zone, "l1ZoneName"));
                }
            }
            return tags;
        });

        // The user's red packets not used yet, of one rpType (1-3) or of all, a page of them.
        server.handle("/user/activity/rp/getAvailableRedPackets.do", call -> {
            String userId = str(call.user(), "userId");
            String rpType = call.param("rpType");
            List<JsonObject> packets = new ArrayList<JsonObject>();
            for (JsonObject packet : state.where("redPackets", "userId", userId)) {
                boolean used = packet.has("used") && packet.get("used").getAsBoolean();
                if (!used && (rpType == null || rpType.equals(str(packet, "rpType")))) {
                    packets.add(packet);
                }
            }
            JsonObject data = new JsonObject();
            data.add("redPackets", State.array(State.page(packets, call.param("offset"), call.param("limit"))));
            return data;
        });

        // The zones the user has a household in (or a temporary authorisation for).
        server.handle("/user/api/getMyL1Zones.do", call -> {
            JsonObject data = new JsonObject();
            data.add("l1Zones", myL1Zones(state, call.user()));
            return data;
        });

        // The user's households, each with the name of its zone.
        server.handle("/user/api/getMyZoneUsers.do", call -> {
            JsonArray zoneUsers = new JsonArray();
            for (JsonObject household : state.where("zoneUsers", "userId", str(call.user(), "userId"))) {
                zoneUsers.add(zoneUser(state, household));
            }
            JsonObject data = new JsonObject();
            data.add("zoneUsers", zoneUsers);
            return data;
        });

        // The user's own ride as car owner and as passenger (either may be missing), with the
        // publisher as the user's profile now reads.
        server.handle("/user/api/social/getMyRideInfo.do", call -> {
            JsonObject user = call.user();
            String userId = str(user, "userId");
            JsonObject publishUser = new JsonObject();
            for (String field : new String[]{"userId", "nickname", "portraitUrl", "mobile"}) {
                publishUser.addProperty(field, str(user, field));
            }
            JsonObject data = new JsonObject();
            for (JsonObject ride : state.table("rideInfos")) {
                JsonElement publisher = ride.get("publishUser");
                if (publisher == null || !publisher.isJsonObject()
                        || !userId.equals(str(publisher.getAsJsonObject(), "userId"))) {
                    continue;
                }
                JsonObject out = ride.deepCopy();
                out.add("publishUser", publishUser.deepCopy());
                if ("1".equals(str(ride, "rideInfoRole"))) {
                    data.add("rideInfoOfOwnner", out);
                } else if ("2".equals(str(ride, "rideInfoRole"))) {
                    data.add("rideInfoOfPassenger", out);
                }
            }
            return data;
        });

        // Scanning a public zone's QR code lets the user in as a visitor of that zone.
        server.handle("/user/api/tempAuthForPublicZone.do", call -> {
            String userId = str(call.user(), "userId");
            String zoneId = call.require("l1ZoneId");
            JsonObject zone = state.byId("zones", "l1ZoneId", zoneId);
            if (zone == null || !zone.has("publicZone") || !zone.get("publicZone").getAsBoolean()) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            for (JsonObject auth : state.where("tempAuths", "userId", userId)) {
                if (zoneId.equals(str(auth, "l1ZoneId"))) {
                    auth.addProperty("createTime", System.currentTimeMillis());
                    return JsonNull.INSTANCE;
                }
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("userId", userId);
            auth.addProperty("l1ZoneId", zoneId);
            auth.addProperty("createTime", System.currentTimeMillis());
            state.table("tempAuths").add(auth);
            return JsonNull.INSTANCE;
        });

        // The almanac: one entry a day for days days from date (yyyy-MM-dd, today when missing).
        server.handle("/user/data/laohuangli/get.do", call -> {
            LocalDate from;
            int days;
            try {
                String date = call.param("date");
                from = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
                days = Integer.parseInt(call.require("days"));
            } catch (DateTimeParseException | NumberFormatException e) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonArray almanac = new JsonArray();
            for (int i = 0; i < days; i++) {
                LocalDate day = from.plusDays(i);
                JsonObject entry = new JsonObject();
                entry.addProperty("date", day.format(DateTimeFormatter.ISO_LOCAL_DATE));
                entry.addProperty("weekday", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
                almanac.add(entry);
            }
            return almanac;
        });
    }

    /** The ids of the zones the user has a household in, then those of the user's temporary authorisations. */
    static Set<String> myZoneIds(State state, JsonObject user) {
        Set<String> ids = new LinkedHashSet<String>();
        String userId = str(user, "userId");
        for (JsonObject household : state.where("zoneUsers", "userId", userId)) {
            ids.add(str(household, "l1ZoneId"));
        }
        for (JsonObject auth : state.where("tempAuths", "userId", userId)) {
            ids.add(str(auth, "l1ZoneId"));
        }
        return ids;
    }

    /** The zones of myZoneIds, each as the app's L1ZoneInfo reads it. */
    static JsonArray myL1Zones(State state, JsonObject user) {
        JsonArray zones = new JsonArray();
        for (String zoneId : myZoneIds(state, user)) {
            JsonObject zone = state.byId("zones", "l1ZoneId", zoneId);
            if (zone != null) {
                zones.add(l1ZoneInfo(zone));
            }
        }
        return zones;
    }

    /** A zone as the app's L1ZoneInfo reads it. */
    static JsonObject l1ZoneInfo(JsonObject zone) {
        JsonObject info = new JsonObject();
        info.addProperty("l1ZoneId", str(zone, "l1ZoneId"));
        info.addProperty("l1ZoneName", str(zone, "l1ZoneName"));
        info.addProperty("financialPhone", str(zone, "financialPhone"));
        info.addProperty("wifiEnabled", zone.has("wifiEnabled") && zone.get("wifiEnabled").getAsBoolean());
        return info;
    }

    /** A household as the app's ZoneUser reads it. */
    static JsonObject zoneUser(State state, JsonObject household) {
        JsonObject zone = state.byId("zones", "l1ZoneId", str(household, "l1ZoneId"));
        JsonObject zoneUser = new JsonObject();
        zoneUser.addProperty("zoneUserId", str(household, "zoneUserId"));
        zoneUser.addProperty("l1ZoneId", str(household, "l1ZoneId"));
        zoneUser.addProperty("l1ZoneName", zone == null ? null : str(zone, "l1ZoneName"));
        zoneUser.addProperty("l2ZoneName", str(household, "l2ZoneName"));
        zoneUser.addProperty("l3ZoneName", str(household, "l3ZoneName"));
        zoneUser.addProperty("unit", str(household, "unit"));
        return zoneUser;
    }

    private static int countInZones(List<JsonObject> rows, Set<String> zoneIds) {
        int n = 0;
        for (JsonObject row : rows) {
            if (zoneIds.contains(str(row, "l1ZoneId"))) {
                n++;
            }
        }
        return n;
    }

    private HomeApi() {
    }
}
