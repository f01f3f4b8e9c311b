/*
 * Part of the backend stand-in (see BackendServer): the merchant, goods, bill and property-payment
 * endpoints, the user's addresses and default household, and the Ping++ webhook the payment
 * stand-in (com.brivavik.cloudoor.wxapi.WXPayEntryActivity) calls when a charge is paid.
 *
 * Tables it reads (rows of seed-merchant.json, beside this file, and of the others):
 *   merchants   {merchantId, merchantName, contactNo, location, photoUrls}
 *   adverts     {advertId, merchantId, title, body, photoUrls, priceRule, priceParam1 (original
 *                price), priceParam2 (current price, empty: no pricing), startTime, endTime,
 *                createTime, updateTime, deleteTime, favoriteCnt, thumbCnt, pv, uv}
 *   advertPubTos  where an advert is published: {advertId, l1ZoneId, position ("banner"|"list")}
 *   advertComments {commentId, advertId, userId, text, replyText, createTime}
 *   goods       {goodId, merchantId, title, body, bodyNotice, bodyStandard, contactNo, photoUrls,
 *                priceOrg, priceNow, shippingCost (cents), valid}
 *   ibeacons    (seed-door.json) {uuid, major, l1ZoneId, merchantId}
 *   users, zones, zoneUsers (seed.json), redPackets (seed-home.json, rpType 3: property)
 * and keeps advertThumbs / advertFavorites {advertId, userId}, advertClicks {advertId, userId,
 * src, time}, goodStars {goodId, userId}, bills {goodBillId, userId, amount, createTime,
 * paidTime, payChannel, payStatus (1 pending, 2 paid), postName, postMobile, postAddress, items,
 * state ("open", "cancelled", "deleted")}, propOrders {orderNo, userId, zoneUserId, subject,
 * merchantName, channel, propAmount, payAmount, prpIds, payStatus, paidTime}, charges {id,
 * orderNo, kind ("bill"|"prop"), userId, amount, channel, paid}. A user's default household is
 * the users row's defaultZoneUserId.
 *
 * Nothing becomes paid when it is charged: a bill or property order turns paid (payStatus 2) only
 * when the payment answers success and its charge.succeeded event reaches the webhook.
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.brivavik.cloudoor.stub.server.State.TIME;
import static com.brivavik.cloudoor.stub.server.State.bool;
import static com.brivavik.cloudoor.stub.server.State.intOf;
import static com.brivavik.cloudoor.stub.server.State.now;
import static com.brivavik.cloudoor.stub.server.State.str;

final class MerchantApi {

    /** An unpaid bill can be paid for this many hours after it was made (as the app shows). */
    static final int BILL_PAY_HOURS = 24;

    static void register(BackendServer server) {
        server.state.load("seed-merchant.json");
        final State state = server.state;

        // ---- adverts ----

        // The adverts published to the user's zones and running now: {banner: [ids], list: [ids]}.
        server.handle("/user/api/merchant/advert/getPubTos.do", call -> {
            Set<String> zoneIds = HomeApi.myZoneIds(state, call.user());
            Set<String> banner = new LinkedHashSet<String>();
            Set<String> list = new LinkedHashSet<String>();
            for (JsonObject pubTo : state.table("advertPubTos")) {
                JsonObject advert = state.byId("adverts", "advertId", str(pubTo, "advertId"));
                if (advert == null || !zoneIds.contains(str(pubTo, "l1ZoneId")) || !isRunning(advert)) {
                    continue;
                }
                ("banner".equals(str(pubTo, "position")) ? banner : list).add(str(advert, "advertId"));
            }
            JsonObject pubTos = new JsonObject();
            pubTos.add("banner", strings(banner));
            pubTos.add("list", strings(list));
            JsonObject data = new JsonObject();
            data.add("pubTos", pubTos);
            return data;
        });

        // A page of adverts, newest first, of the given merchants, of the given ids and of the
        // merchants whose iBeacons (uuid, major) are given (each filter only when given), with
        // their merchants when isIncludeMerchants.
        server.handle("/user/api/merchant/advert/gets.do", call -> {
            call.user();
            List<String> merchantIds = strings(call.json, "merchantIds");
            List<String> advertIds = strings(call.json, "advertIds");
            JsonArray beacons = array(call.json, "ibeacons");
            Set<String> beaconMerchants = new LinkedHashSet<String>();
            for (JsonElement e : beacons) {
                JsonObject beacon = e.getAsJsonObject();
                for (JsonObject row : state.table("ibeacons")) {
                    if (str(row, "uuid") != null && str(row, "uuid").equalsIgnoreCase(str(beacon, "uuid"))
                            && String.valueOf(str(row, "major")).equals(str(beacon, "major"))) {
                        beaconMerchants.add(str(row, "merchantId"));
                    }
                }
            }
            List<JsonObject> adverts = new ArrayList<JsonObject>();
            for (JsonObject advert : state.table("adverts")) {
                if (!isEmpty(str(advert, "deleteTime"))
                        || (!merchantIds.isEmpty() && !merchantIds.contains(str(advert, "merchantId")))
                        || (!advertIds.isEmpty() && !advertIds.contains(str(advert, "advertId")))
                        || (beacons.size() > 0 && !beaconMerchants.contains(str(advert, "merchantId")))) {
                    continue;
                }
                adverts.add(advert);
            }
            sortNewestFirst(adverts, "createTime");
            List<JsonObject> page = State.page(adverts, call.param("offset"), call.param("limit"));
            JsonObject data = new JsonObject();
            data.add("adverts", State.array(page));
            if (Boolean.parseBoolean(call.param("isIncludeMerchants"))) {
                JsonArray merchants = new JsonArray();
                Set<String> added = new LinkedHashSet<String>();
                for (JsonObject advert : page) {
                    JsonObject merchant = state.byId("merchants", "merchantId", str(advert, "merchantId"));
                    if (merchant != null && added.add(str(merchant, "merchantId"))) {
                        merchants.add(merchant(state, merchant));
                    }
                }
                data.add("merchants", merchants);
            }
            return data;
        });

        // One merchant, with the thumbs of all its adverts and its iBeacons.
        server.handle("/user/api/merchant/get.do", call -> {
            call.user();
            JsonObject merchant = state.byId("merchants", "merchantId", call.require("merchantId"));
            if (merchant == null) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject data = new JsonObject();
            data.add("merchant", merchant(state, merchant));
            return data;
        });

        // A page of an advert's comments, newest first.
        server.handle("/user/api/merchant/advert/getComments.do", call -> {
            call.user();
            JsonObject advert = advert(state, call.require("advertId"));
            List<JsonObject> comments = state.where("advertComments", "advertId", str(advert, "advertId"));
            sortNewestFirst(comments, "createTime");
            JsonArray page = new JsonArray();
            for (JsonObject comment : State.page(comments, call.param("offset"), call.param("limit"))) {
                JsonObject out = new JsonObject();
                out.addProperty("text", str(comment, "text"));
                out.addProperty("replyText", str(comment, "replyText"));
                out.addProperty("createTime", str(comment, "createTime"));
                JsonObject userInfo = new JsonObject();
                JsonObject user = state.byId("users", "userId", str(comment, "userId"));
                userInfo.addProperty("nickname", user == null ? null : str(user, "nickname"));
                out.add("userInfo", userInfo);
                page.add(out);
            }
            JsonObject data = new JsonObject();
            data.add("comments", page);
            return data;
        });

        // The user comments on an advert (replyToId: the comment answered, may be empty).
        server.handle("/user/api/merchant/advert/addComment.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject advert = advert(state, call.require("advertId"));
            String text = call.require("commentContent").trim();
            if (text.isEmpty()) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", state.newId());
            comment.addProperty("advertId", str(advert, "advertId"));
            comment.addProperty("userId", userId);
            comment.addProperty("text", text);
            comment.addProperty("replyToId", call.param("replyToId"));
            comment.addProperty("createTime", now());
            state.table("advertComments").add(comment);
            return JsonNull.INSTANCE;
        });

        // Thumbs: one per user and advert, counted in the advert's thumbCnt.
        server.handle("/user/api/merchant/advert/thumb.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject advert = advert(state, call.require("advertId"));
            if (mark(state, "advertThumbs", "advertId", str(advert, "advertId"), userId)) {
                advert.addProperty("thumbCnt", intOf(advert, "thumbCnt") + 1);
            }
            return JsonNull.INSTANCE;
        });
        server.handle("/user/api/merchant/advert/removeThumb.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject advert = advert(state, call.require("advertId"));
            if (unmark(state, "advertThumbs", "advertId", str(advert, "advertId"), userId)) {
                advert.addProperty("thumbCnt", Math.max(0, intOf(advert, "thumbCnt") - 1));
            }
            return JsonNull.INSTANCE;
        });
        server.handle("/user/api/merchant/advert/isThumb.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject advert = advert(state, call.require("advertId"));
            JsonObject data = new JsonObject();
            data.addProperty("result", marked(state, "advertThumbs", "advertId", str(advert, "advertId"), userId));
            return data;
        });

        // The user collects an advert: once per user, counted in favoriteCnt.
        server.handle("/user/api/merchant/advert/addFavorite.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject advert = advert(state, call.require("advertId"));
            if (mark(state, "advertFavorites", "advertId", str(advert, "advertId"), userId)) {
                advert.addProperty("favoriteCnt", intOf(advert, "favoriteCnt") + 1);
            }
            return JsonNull.INSTANCE;
        });

        // An advert was opened (src: where from, e.g. "ibeacon"): pv counts clicks, uv users.
        server.handle("/user/api/merchant/advert/click.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject advert = advert(state, call.require("advertId"));
            String advertId = str(advert, "advertId");
            boolean newUser = !marked(state, "advertClicks", "advertId", advertId, userId);
            JsonObject click = new JsonObject();
            click.addProperty("advertId", advertId);
            click.addProperty("userId", userId);
            click.addProperty("src", call.param("src"));
            click.addProperty("time", now());
            state.table("advertClicks").add(click);
            advert.addProperty("pv", intOf(advert, "pv") + 1);
            if (newUser) {
                advert.addProperty("uv", intOf(advert, "uv") + 1);
            }
            return JsonNull.INSTANCE;
        });

        // ---- goods ----

        // A page of the goods on sale.
        server.handle("/user/api/merchant/good/listGoodWithPaging.do", call -> {
            call.user();
            List<JsonObject> goods = new ArrayList<JsonObject>();
            for (JsonObject good : state.table("goods")) {
                if (bool(good, "valid")) {
                    goods.add(good);
                }
            }
            JsonObject data = new JsonObject();
            data.add("goods", goodArray(state, State.page(goods, call.param("offset"), call.param("limit"))));
            return data;
        });

        // The goods of the given ids, on sale or not (unknown ids are left out): {goodMap: {id: good}}.
        server.handle("/user/api/merchant/good/batchGetGoodByIds.do", call -> {
            call.user();
            JsonObject goodMap = new JsonObject();
            for (String goodId : strings(call.json, "goodIds")) {
                JsonObject good = state.byId("goods", "goodId", goodId);
                if (good != null) {
                    goodMap.add(goodId, good(state, good));
                }
            }
            JsonObject data = new JsonObject();
            data.add("goodMap", goodMap);
            return data;
        });

        // Stars (on true) or unstars a good for the user.
        server.handle("/user/api/merchant/good/starGood.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject good = state.byId("goods", "goodId", call.require("goodId"));
            if (good == null) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            if (Boolean.parseBoolean(call.require("on"))) {
                mark(state, "goodStars", "goodId", str(good, "goodId"), userId);
            } else {
                unmark(state, "goodStars", "goodId", str(good, "goodId"), userId);
            }
            return JsonNull.INSTANCE;
        });
        server.handle("/user/api/merchant/good/isStarredGood.do", call -> {
            String userId = str(call.user(), "userId");
            JsonObject data = new JsonObject();
            data.addProperty("on", marked(state, "goodStars", "goodId", call.require("goodId"), userId));
            return data;
        });

        // ---- bills ----

        // A bill of the goods (billItems [{goodId, count}], all on sale, of one merchant), to be
        // delivered to the user at the default household: amount = goods + the highest shipping.
        server.handle("/user/api/merchant/good/newBill.do", call -> {
            JsonObject user = call.user();
            JsonArray billItems = array(call.json, "billItems");
            if (billItems.size() == 0) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonArray items = new JsonArray();
            int amount = 0;
            int shipping = 0;
            String merchantId = null;
            for (JsonElement e : billItems) {
                JsonObject billItem = e.getAsJsonObject();
                JsonObject good = state.byId("goods", "goodId", str(billItem, "goodId"));
                int count = intOf(billItem, "count");
                if (good == null || !bool(good, "valid") || count <= 0
                        || (merchantId != null && !merchantId.equals(str(good, "merchantId")))) {
                    throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
                }
                merchantId = str(good, "merchantId");
                amount += intOf(good, "priceNow") * count;
                shipping = Math.max(shipping, intOf(good, "shippingCost"));
                JsonObject item = new JsonObject();
                item.addProperty("goodId", str(good, "goodId"));
                item.addProperty("count", count);
                item.add("good", good(state, good));
                items.add(item);
            }
            JsonObject bill = new JsonObject();
            bill.addProperty("goodBillId", state.newId());
            bill.addProperty("userId", str(user, "userId"));
            bill.addProperty("amount", amount + shipping);
            bill.addProperty("createTime", now());
            bill.addProperty("paidTime", "");
            bill.addProperty("payChannel", "");
            bill.addProperty("payStatus", 1);
            bill.addProperty("postName", str(user, "nickname"));
            bill.addProperty("postMobile", str(user, "mobile"));
            JsonObject household = defaultHousehold(state, user);
            bill.addProperty("postAddress", household == null ? "" : address(state, household));
            bill.add("items", items);
            bill.addProperty("state", "open");
            state.table("bills").add(bill);
            JsonObject data = new JsonObject();
            data.add("bill", bill(bill));
            return data;
        });

        // A charge for an unpaid bill of the user, through channel "alipay" or "wx", while the bill
        // can still be paid: {charge: {...}}. The bill stays unpaid until the charge is paid.
        server.handle("/user/api/merchant/good/payBill.do", call -> {
            JsonObject user = call.user();
            JsonObject bill = myBill(state, user, call.require("goodBillId"));
            String channel = channel(call.require("payChannel"));
            if (intOf(bill, "payStatus") != 1 || !"open".equals(str(bill, "state")) || overtime(bill)) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonArray items = bill.getAsJsonArray("items");
            String subject = str(items.get(0).getAsJsonObject().getAsJsonObject("good"), "title");
            JsonObject charge = charge(state, "bill", str(bill, "goodBillId"), str(user, "userId"),
                    intOf(bill, "amount"), channel, subject);
            JsonObject data = new JsonObject();
            data.add("charge", charge);
            return data;
        });

        // One bill of the user: {bill}.
        server.handle("/user/api/merchant/good/getBill.do", call -> {
            JsonObject bill = myBill(state, call.user(), call.require("goodBillId"));
            JsonObject data = new JsonObject();
            data.add("bill", bill(bill));
            return data;
        });

        // A page of the user's bills, newest first, leaving out cancelled and deleted ones.
        server.handle("/user/api/merchant/good/listMyBillWithPaging.do", call -> {
            List<JsonObject> bills = new ArrayList<JsonObject>();
            for (JsonObject bill : state.where("bills", "userId", str(call.user(), "userId"))) {
                if ("open".equals(str(bill, "state"))) {
                    bills.add(bill);
                }
            }
            sortNewestFirst(bills, "createTime");
            JsonArray page = new JsonArray();
            for (JsonObject bill : State.page(bills, call.param("offset"), call.param("limit"))) {
                page.add(bill(bill));
            }
            JsonObject data = new JsonObject();
            data.add("bills", page);
            return data;
        });

        // The user cancels an unpaid bill.
        server.handle("/user/api/merchant/good/cancelBill.do", call -> {
            JsonObject bill = myBill(state, call.user(), call.require("goodBillId"));
            if (intOf(bill, "payStatus") != 1 || !"open".equals(str(bill, "state"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            bill.addProperty("state", "cancelled");
            return JsonNull.INSTANCE;
        });

        // The user deletes a paid bill from the list.
        server.handle("/user/api/merchant/good/deleteBill.do", call -> {
            JsonObject bill = myBill(state, call.user(), call.require("goodBillId"));
            if (intOf(bill, "payStatus") != 2 || !"open".equals(str(bill, "state"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            bill.addProperty("state", "deleted");
            return JsonNull.INSTANCE;
        });

        // ---- property fee ----

        // A property fee order for one of the user's households: propAmount (cents) less the
        // user's unused property red packets prpIds (leaving at least one cent to pay), charged
        // through channel: {charge: "<charge JSON text>", propOrder}. The order stays unpaid
        // (payStatus 1) until the charge is paid.
        server.handle("/user/prop/zone/payment/pay.do", call -> {
            JsonObject user = call.user();
            String userId = str(user, "userId");
            String channel = channel(call.require("channel"));
            JsonObject household = state.byId("zoneUsers", "zoneUserId", call.require("payZoneUserId"));
            int propAmount;
            try {
                propAmount = Integer.parseInt(call.require("propAmount"));
            } catch (NumberFormatException e) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            if (household == null || !userId.equals(str(household, "userId")) || propAmount <= 0) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            List<String> prpIds = strings(call.json, "prpIds");
            int deduction = 0;
            for (String rpId : prpIds) {
                JsonObject packet = state.byId("redPackets", "rpId", rpId);
                if (packet == null || !userId.equals(str(packet, "userId")) || intOf(packet, "rpType") != 3
                        || bool(packet, "used")) {
                    throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
                }
                deduction += intOf(packet, "rpAmount");
            }
            deduction = Math.min(deduction, propAmount - 1);
            JsonObject zone = state.byId("zones", "l1ZoneId", str(household, "l1ZoneId"));
            String zoneName = zone == null ? "" : str(zone, "l1ZoneName");
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", "P" + state.newId());
            order.addProperty("userId", userId);
            order.addProperty("zoneUserId", str(household, "zoneUserId"));
            order.addProperty("subject", "Property fee " + address(state, household));
            order.addProperty("merchantName", zoneName + " property management");
            order.addProperty("channel", channel);
            order.addProperty("propAmount", propAmount);
            order.addProperty("payAmount", propAmount - deduction);
            order.add("prpIds", strings(prpIds));
            order.addProperty("payStatus", 1);
            order.addProperty("createTime", now());
            state.table("propOrders").add(order);
            JsonObject charge = charge(state, "prop", str(order, "orderNo"), userId, propAmount - deduction,
                    channel, str(order, "subject"));
            JsonObject data = new JsonObject();
            data.addProperty("charge", charge.toString());
            data.add("propOrder", propOrder(order));
            return data;
        });

        // A page of the user's paid property orders, newest first: {propOrders}.
        server.handle("/user/prop/zone/payment/getMySuccPropOrders.do", call -> {
            List<JsonObject> orders = paidPropOrders(state, str(call.user(), "userId"));
            sortNewestFirst(orders, "paidTime");
            JsonArray page = new JsonArray();
            for (JsonObject order : State.page(orders, call.param("offset"), call.param("limit"))) {
                page.add(propOrder(order));
            }
            JsonObject data = new JsonObject();
            data.add("propOrders", page);
            return data;
        });

        // What the user has paid in property fees, in cents: {totalPayAmount}.
        server.handle("/user/prop/zone/payment/getMyTotalPayAmount.do", call -> {
            int total = 0;
            for (JsonObject order : paidPropOrders(state, str(call.user(), "userId"))) {
                total += intOf(order, "payAmount");
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalPayAmount", total);
            return data;
        });

        // ---- Ping++ webhook ----

        // The Ping++ server's event for a charge of ours: on charge.succeeded its bill or property
        // order becomes paid (and the order's red packets used). Called by the payment stand-in.
        server.handle(WEBHOOK_PATH, call -> {
            JsonElement data = call.json.get("data");
            if (!"charge.succeeded".equals(call.param("type")) || data == null || !data.isJsonObject()
                    || !data.getAsJsonObject().has("object")) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonObject event = data.getAsJsonObject().getAsJsonObject("object");
            JsonObject charge = state.byId("charges", "id", str(event, "id"));
            if (charge == null || intOf(charge, "amount") != intOf(event, "amount")) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            if (bool(charge, "paid")) {
                return JsonNull.INSTANCE;
            }
            charge.addProperty("paid", true);
            String paidTime = now();
            if ("bill".equals(str(charge, "kind"))) {
                JsonObject bill = state.byId("bills", "goodBillId", str(charge, "orderNo"));
                bill.addProperty("payStatus", 2);
                bill.addProperty("payChannel", str(charge, "channel"));
                bill.addProperty("paidTime", paidTime);
            } else {
                JsonObject order = state.byId("propOrders", "orderNo", str(charge, "orderNo"));
                order.addProperty("payStatus", 2);
                order.addProperty("paidTime", paidTime);
                for (JsonElement rpId : order.getAsJsonArray("prpIds")) {
                    JsonObject packet = state.byId("redPackets", "rpId", rpId.getAsString());
                    if (packet != null) {
                        packet.addProperty("used", true);
                    }
                }
            }
            return JsonNull.INSTANCE;
        });

        // ---- addresses and households ----

        // The user's households as addresses.
        server.handle("/user/api/getMyAddress.do", call -> {
            JsonArray addresses = new JsonArray();
            for (JsonObject household : state.where("zoneUsers", "userId", str(call.user(), "userId"))) {
                JsonObject address = HomeApi.zoneUser(state, household);
                address.addProperty("address", address(state, household));
                addresses.add(address);
            }
            return addresses;
        });

        // The user's default household (the one set, else the first): {zoneUser}.
        server.handle("/user/api/getMyDefaultZoneUser.do", call -> {
            JsonObject household = defaultHousehold(state, call.user());
            JsonObject data = new JsonObject();
            data.add("zoneUser", household == null ? JsonNull.INSTANCE : HomeApi.zoneUser(state, household));
            return data;
        });

        // Makes one of the user's households the default.
        server.handle("/user/api/setMyDefaultZoneUser.do", call -> {
            JsonObject user = call.user();
            JsonObject household = state.byId("zoneUsers", "zoneUserId", call.require("zoneUserId"));
            if (household == null || !str(user, "userId").equals(str(household, "userId"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            user.addProperty("defaultZoneUserId", str(household, "zoneUserId"));
            return JsonNull.INSTANCE;
        });

        // Who lives in one of the user's households (the users of the same unit) and the cars
        // kept in its zone: {familyUsers: [{userId, nickname, mobile}], cars: [...]}.
        server.handle("/user/api/getFamilyUserAndCars.do", call -> {
            JsonObject user = call.user();
            JsonObject household = state.byId("zoneUsers", "zoneUserId", call.require("zoneUserId"));
            if (household == null || !str(user, "userId").equals(str(household, "userId"))) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            JsonArray familyUsers = new JsonArray();
            JsonArray cars = new JsonArray();
            for (JsonObject other : state.where("zoneUsers", "l1ZoneId", str(household, "l1ZoneId"))) {
                if (!sameUnit(household, other)) {
                    continue;
                }
                JsonObject member = state.byId("users", "userId", str(other, "userId"));
                if (member != null) {
                    JsonObject familyUser = new JsonObject();
                    familyUser.addProperty("userId", str(member, "userId"));
                    familyUser.addProperty("nickname", str(member, "nickname"));
                    familyUser.addProperty("mobile", str(member, "mobile"));
                    familyUsers.add(familyUser);
                }
                for (JsonObject car : state.where("cars", "userId", str(other, "userId"))) {
                    if (str(household, "l1ZoneId").equals(str(car, "l1ZoneId"))) {
                        cars.add(car.deepCopy());
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("familyUsers", familyUsers);
            data.add("cars", cars);
            return data;
        });
    }

    /** Path of the Ping++ webhook, after the app's base URL (as the payment stand-in calls it). */
    static final String WEBHOOK_PATH = "/pingpp/webhook.do";

    private static JsonObject charge(State state, String kind, String orderNo, String userId, int amount,
            String channel, String subject) {
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + state.newId());
        charge.addProperty("object", "charge");
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", orderNo);
        charge.addProperty("amount", amount);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", subject);
        charge.addProperty("created", System.currentTimeMillis() / 1000);
        JsonObject row = new JsonObject();
        row.addProperty("id", str(charge, "id"));
        row.addProperty("kind", kind);
        row.addProperty("orderNo", orderNo);
        row.addProperty("userId", userId);
        row.addProperty("amount", amount);
        row.addProperty("channel", channel);
        row.addProperty("paid", false);
        state.table("charges").add(row);
        return charge;
    }

    private static String channel(String channel) throws BackendServer.ApiError {
        if (!"alipay".equals(channel) && !"wx".equals(channel)) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        return channel;
    }

    private static JsonObject advert(State state, String advertId) throws BackendServer.ApiError {
        JsonObject advert = state.byId("adverts", "advertId", advertId);
        if (advert == null || !isEmpty(str(advert, "deleteTime"))) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        return advert;
    }

    private static boolean isRunning(JsonObject advert) {
        String now = now();
        return isEmpty(str(advert, "deleteTime"))
                && (isEmpty(str(advert, "startTime")) || str(advert, "startTime").compareTo(now) <= 0)
                && (isEmpty(str(advert, "endTime")) || str(advert, "endTime").compareTo(now) >= 0);
    }

    /** A merchant as the app's Merchant reads it. */
    private static JsonObject merchant(State state, JsonObject row) {
        JsonObject merchant = row.deepCopy();
        int thumbs = 0;
        for (JsonObject advert : state.where("adverts", "merchantId", str(row, "merchantId"))) {
            thumbs += intOf(advert, "thumbCnt");
        }
        merchant.addProperty("totalThumbCnt", thumbs);
        JsonArray beacons = new JsonArray();
        for (JsonObject beacon : state.where("ibeacons", "merchantId", str(row, "merchantId"))) {
            JsonObject b = new JsonObject();
            b.addProperty("uuid", str(beacon, "uuid"));
            b.addProperty("major", str(beacon, "major"));
            beacons.add(b);
        }
        merchant.add("ibeacons", beacons);
        return merchant;
    }

    /** A good as the app's Good reads it, with its merchant's name. */
    private static JsonObject good(State state, JsonObject row) {
        JsonObject good = row.deepCopy();
        JsonObject merchant = state.byId("merchants", "merchantId", str(row, "merchantId"));
        good.addProperty("merchantName", merchant == null ? null : str(merchant, "merchantName"));
        return good;
    }

    private static JsonArray goodArray(State state, List<JsonObject> rows) {
        JsonArray goods = new JsonArray();
        for (JsonObject row : rows) {
            goods.add(good(state, row));
        }
        return goods;
    }

    /** A bill as the app's Bill reads it. */
    private static JsonObject bill(JsonObject row) {
        JsonObject bill = row.deepCopy();
        bill.remove("userId");
        bill.remove("state");
        return bill;
    }

    private static JsonObject myBill(State state, JsonObject user, String goodBillId) throws BackendServer.ApiError {
        JsonObject bill = state.byId("bills", "goodBillId", goodBillId);
        if (bill == null || !str(user, "userId").equals(str(bill, "userId")) || "deleted".equals(str(bill, "state"))) {
            throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
        }
        return bill;
    }

    private static boolean overtime(JsonObject bill) {
        try {
            return LocalDateTime.parse(str(bill, "createTime"), TIME).plusHours(BILL_PAY_HOURS)
                    .isBefore(LocalDateTime.now());
        } catch (DateTimeParseException e) {
            return true;
        }
    }

    /** A property order as the app's PropOrder reads it. */
    private static JsonObject propOrder(JsonObject row) {
        JsonObject order = new JsonObject();
        for (String field : new String[]{"orderNo", "subject", "channel", "merchantName", "paidTime"}) {
            order.addProperty(field, str(row, field));
        }
        order.addProperty("payAmount", intOf(row, "payAmount"));
        order.addProperty("payStatus", intOf(row, "payStatus"));
        return order;
    }

    private static List<JsonObject> paidPropOrders(State state, String userId) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (JsonObject order : state.where("propOrders", "userId", userId)) {
            if (intOf(order, "payStatus") == 2) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** The household the user made default, else the user's first one, or null. */
    private static JsonObject defaultHousehold(State state, JsonObject user) {
        List<JsonObject> households = state.where("zoneUsers", "userId", str(user, "userId"));
        for (JsonObject household : households) {
            if (str(household, "zoneUserId").equals(str(user, "defaultZoneUserId"))) {
                return household;
            }
        }
        return households.isEmpty() ? null : households.get(0);
    }

    /** Zone, building, entrance and unit of a household, as the app joins them. */
    private static String address(State state, JsonObject household) {
        JsonObject zone = state.byId("zones", "l1ZoneId", str(household, "l1ZoneId"));
        return (zone == null ? "" : str(zone, "l1ZoneName")) + " " + str(household, "l2ZoneName") + " "
                + str(household, "l3ZoneName") + " " + str(household, "unit");
    }

    private static boolean sameUnit(JsonObject a, JsonObject b) {
        for (String field : new String[]{"l1ZoneId", "l2ZoneName", "l3ZoneName", "unit"}) {
            if (!String.valueOf(str(a, field)).equals(String.valueOf(str(b, field)))) {
                return false;
            }
        }
        return true;
    }

    /** Adds the (field = id, userId) row to table; false if it was there. */
    private static boolean mark(State state, String table, String field, String id, String userId) {
        if (marked(state, table, field, id, userId)) {
            return false;
        }
        JsonObject row = new JsonObject();
        row.addProperty(field, id);
        row.addProperty("userId", userId);
        state.table(table).add(row);
        return true;
    }

    /** Removes the (field = id, userId) rows from table; false if there was none. */
    private static boolean unmark(State state, String table, String field, String id, String userId) {
        boolean removed = false;
        for (JsonObject row : state.where(table, field, id)) {
            if (userId.equals(str(row, "userId"))) {
                state.table(table).remove(row);
                removed = true;
            }
        }
        return removed;
    }

    private static boolean marked(State state, String table, String field, String id, String userId) {
        for (JsonObject row : state.where(table, field, id)) {
            if (userId.equals(str(row, "userId"))) {
                return true;
            }
        }
        return false;
    }

    private static void sortNewestFirst(List<JsonObject> rows, final String timeField) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return String.valueOf(str(b, timeField)).compareTo(String.valueOf(str(a, timeField)));
            }
        });
    }

    private static JsonArray array(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<String> strings(JsonObject json, String name) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : array(json, name)) {
            if (!e.isJsonNull()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private MerchantApi() {
    }
}
