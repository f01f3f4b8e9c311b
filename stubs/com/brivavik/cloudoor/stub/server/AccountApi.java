/*
 * Part of the backend stand-in (see BackendServer): the account endpoints under /user/manage/
 * (verify codes by SMS, registration, login, logout, profile, passwords), the portrait upload,
 * the photo upload's signature and its upload target, the server time and the app's default
 * configuration.
 *
 * Tables (rows of seed.json beside this file):
 *   users       {userId, mobile, password, userName, nickname, sex (1 male, 2 female), idCardNo,
 *                birthday, provinceId, cityId, districtId, portraitUrl, userStatus, hasPropServ,
 *                role, imPassword (the chat account's password; its user name is the userId)}
 *   zones       {l1ZoneId, l1ZoneName, financialPhone, wifiEnabled, publicZone}
 *   zoneUsers   households: {zoneUserId, userId, l1ZoneId, l2ZoneName, l3ZoneName, unit}
 *   config      one row: {reloadTimes, reloadDays}
 * and keeps verifyCodes {mobile, code, sentAt, day, sentToday} and uploads {key, userId, ext,
 * type, expires, used} (photo upload signatures it has handed out).
 *
 * Session values: "vcMobile" (the mobile the last SMS code of this client went to) and
 * "verifiedMobile" (the mobile whose code this client confirmed, for createUser and
 * changePassword2).
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.brivavik.cloudoor.stub.server.State.str;

final class AccountApi {

    /** A code may be sent to one mobile at most this often, and this many times a day. */
    static final long SMS_INTERVAL_MS = 60 * 1000L;
    static final int SMS_PER_DAY = 10;
    /** A sent code holds this long. */
    static final long CODE_VALID_MS = 10 * 60 * 1000L;
    /** Uploads larger than this are refused (-78), as ErrorMessages words it: 5M. */
    static final int MAX_UPLOAD = 5 * 1024 * 1024;
    /** An upload signature holds this long. */
    static final long UPLOAD_VALID_MS = 30 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();

    static void register(final BackendServer server) {
        final State state = server.state;
        final byte[] uploadSecret = new byte[20];
        random.nextBytes(uploadSecret);

        // An SMS code to the mobile; this client's session remembers the mobile.
        server.handle("/user/manage/sendVerifyCode.do", call -> {
            String mobile = call.require("mobile");
            if (!mobile.matches("1[0-9]{10}")) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            long now = System.currentTimeMillis();
            String today = LocalDate.now().toString();
            JsonObject sent = state.byId("verifyCodes", "mobile", mobile);
            if (sent == null) {
                sent = new JsonObject();
                sent.addProperty("mobile", mobile);
                state.table("verifyCodes").add(sent);
            } else {
                if (now - sent.get("sentAt").getAsLong() < SMS_INTERVAL_MS) {
                    throw new BackendServer.ApiError(ErrorCode.SMS_TOO_FREQUENT);
                }
                if (today.equals(str(sent, "day")) && sent.get("sentToday").getAsInt() >= SMS_PER_DAY) {
                    throw new BackendServer.ApiError(ErrorCode.SMS_COUNT_EXCEEDED);
                }
            }
            int sentToday = today.equals(str(sent, "day")) ? sent.get("sentToday").getAsInt() : 0;
            String code = String.format("%06d", random.nextInt(1000000));
            sent.addProperty("code", code);
            sent.addProperty("sentAt", now);
            sent.addProperty("day", today);
            sent.addProperty("sentToday", sentToday + 1);
            call.session.values.put("vcMobile", mobile);
            call.session.values.remove("verifiedMobile");
            server.sms(mobile, "Your Cloudoor verification code is " + code + ". It holds for 10 minutes.");
            return null;
        });

        // The code confirmed for an existing account (to reset its password).
        server.handle("/user/manage/confirmVerifyCode.do", call -> {
            String mobile = checkCode(state, call);
            if (state.byId("users", "mobile", mobile) == null) {
                throw new BackendServer.ApiError(ErrorCode.USER_NOT_FOUND);
            }
            call.session.values.put("verifiedMobile", mobile);
            return null;
        });

        // The code confirmed for a new account.
        server.handle("/user/manage/confirmVerifyCode4Reg.do", call -> {
            String mobile = checkCode(state, call);
            if (state.byId("users", "mobile", mobile) != null) {
                throw new BackendServer.ApiError(ErrorCode.MOBILE_REGISTERED);
            }
            call.session.values.put("verifiedMobile", mobile);
            return null;
        });

        // A new account for the mobile confirmed in this session; the client is signed in.
        server.handle("/user/manage/createUser.do", call -> {
            String mobile = verifiedMobile(call);
            String password = call.require("password");
            if (state.byId("users", "mobile", mobile) != null) {
                throw new BackendServer.ApiError(ErrorCode.MOBILE_REGISTERED);
            }
            checkPassword(password);
            JsonObject user = new JsonObject();
            String userId = state.newId();
            user.addProperty("userId", userId);
            user.addProperty("mobile", mobile);
            user.addProperty("password", password);
            user.addProperty("userName", mobile);
            user.addProperty("nickname", "User" + userId);
            user.addProperty("sex", 1);
            user.addProperty("provinceId", -1);
            user.addProperty("cityId", -1);
            user.addProperty("districtId", -1);
            user.addProperty("userStatus", 1);
            user.addProperty("hasPropServ", false);
            user.addProperty("role", 0);
            user.addProperty("imPassword", Long.toHexString(random.nextLong()));
            state.table("users").add(user);
            call.session.values.remove("verifiedMobile");
            call.session.userId = userId;
            return null;
        });

        server.handle("/user/manage/login.do", call -> {
            JsonObject user = state.byId("users", "mobile", call.require("mobile"));
            if (user == null || !str(user, "password").equals(call.require("password"))) {
                throw new BackendServer.ApiError(ErrorCode.LOGIN_FAILED);
            }
            call.session.userId = str(user, "userId");
            return loginAnswer(state, user);
        });

        server.handle("/user/manage/loginByVerifyCode.do", call -> {
            String mobile = checkCode(state, call);
            JsonObject user = state.byId("users", "mobile", mobile);
            if (user == null) {
                throw new BackendServer.ApiError(ErrorCode.USER_NOT_FOUND);
            }
            state.byId("verifyCodes", "mobile", mobile).remove("code");
            call.session.userId = str(user, "userId");
            return loginAnswer(state, user);
        });

        server.handle("/user/manage/logout.do", call -> {
            call.session.userId = null;
            call.session.values.clear();
            return null;
        });

        server.handle("/user/manage/getProfile.do", call -> userInfo(state, call.user()));

        // The signed-in user's new password; the old one, when given, must match.
        server.handle("/user/manage/changePassword.do", call -> {
            JsonObject user = call.user();
            String oldPassword = call.param("oldPassword");
            if (oldPassword != null && !oldPassword.equals(str(user, "password"))) {
                throw new BackendServer.ApiError(ErrorCode.OLD_PASSWORD_WRONG);
            }
            String newPassword = call.require("newPassword");
            checkPassword(newPassword);
            user.addProperty("password", newPassword);
            return null;
        });

        // A new password for the account whose code was confirmed in this session.
        server.handle("/user/manage/changePassword2.do", call -> {
            String mobile = verifiedMobile(call);
            JsonObject user = state.byId("users", "mobile", mobile);
            if (user == null) {
                throw new BackendServer.ApiError(ErrorCode.USER_NOT_FOUND);
            }
            String newPassword = call.require("newPassword");
            checkPassword(newPassword);
            user.addProperty("password", newPassword);
            call.session.values.remove("verifiedMobile");
            return null;
        });

        // Whether the password is the mobile's.
        server.handle("/user/manage/verifyPassword.do", call -> {
            JsonObject user = state.byId("users", "mobile", call.require("mobile"));
            return user != null && str(user, "password").equals(call.require("password"));
        });

        // Changes the fields given: portraitUrl, nickname, sex, birthday.
        server.handle("/user/manage/updateProfile.do", call -> {
            JsonObject user = call.user();
            String nickname = call.param("nickname");
            if (nickname != null && !nickname.isEmpty()) {
                for (JsonObject other : state.where("users", "nickname", nickname)) {
                    if (other != user) {
                        throw new BackendServer.ApiError(ErrorCode.NICKNAME_TAKEN);
                    }
                }
                user.addProperty("nickname", nickname);
            }
            String sex = call.param("sex");
            if (sex != null && !sex.isEmpty()) {
                try {
                    user.addProperty("sex", Integer.parseInt(sex));
                } catch (NumberFormatException e) {
                    throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
                }
            }
            String birthday = call.param("birthday");
            if (birthday != null && !birthday.isEmpty()) {
                user.addProperty("birthday", birthday);
            }
            String portraitUrl = call.param("portraitUrl");
            if (portraitUrl != null && !portraitUrl.isEmpty()) {
                user.addProperty("portraitUrl", portraitUrl);
            }
            return null;
        });

        // The portrait (multipart part "portrait"): kept as a file of the server, set on the user.
        server.handle("/user/api/uploadPortrait.do", call -> {
            JsonObject user = call.user();
            BackendServer.Part part = call.parts.get("portrait");
            if (part == null || part.data.length == 0) {
                throw new BackendServer.ApiError(ErrorCode.BAD_PARAMS);
            }
            String ext = imageType(part.data);
            if (ext == null) {
                throw new BackendServer.ApiError(ErrorCode.UPLOAD_TYPE_INVALID);
            }
            if (part.data.length > MAX_UPLOAD) {
                throw new BackendServer.ApiError(ErrorCode.UPLOAD_TOO_LARGE);
            }
            String url = server.putFile("portrait/" + state.newId() + "." + ext, "image/" + ext, part.data);
            user.addProperty("portraitUrl", url);
            JsonObject data = new JsonObject();
            data.addProperty("portraitUrl", url);
            return data;
        });

        // A signed permission to upload one photo of type and ext to the upload target, and the
        // URL the photo will have there.
        server.handle("/user/file/getSignatureAndPolicy.do", call -> {
            JsonObject user = call.user();
            String type = call.require("type");
            String ext = call.require("ext").toLowerCase();
            if (!ext.matches("jpg|jpeg|png|gif|webp")) {
                throw new BackendServer.ApiError(ErrorCode.UPLOAD_TYPE_INVALID);
            }
            String key = "photo/" + state.newId() + "." + ext;
            JsonObject policy = new JsonObject();
            policy.addProperty("key", key);
            policy.addProperty("type", type);
            policy.addProperty("userId", str(user, "userId"));
            policy.addProperty("expires", System.currentTimeMillis() + UPLOAD_VALID_MS);
            policy.addProperty("maxSize", MAX_UPLOAD);
            String policyText = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject data = new JsonObject();
            data.addProperty("policy", policyText);
            data.addProperty("signature", sign(uploadSecret, policyText));
            data.addProperty("submitUrl", server.baseUrl() + "/user/file/upload.do");
            data.addProperty("photoUrl", server.baseUrl() + "/files/" + key);
            return data;
        });

        // The upload target: a multipart post of policy, signature and file. It answers plain
        // HTTP: 200 when the photo is kept, 403 for a bad or spent signature, 400 for a bad file.
        server.handle("/user/file/upload.do", call -> {
            String policyText = call.param("policy");
            String signature = call.param("signature");
            if (policyText == null || signature == null || !sign(uploadSecret, policyText).equals(signature)) {
                return plain(403, "bad signature");
            }
            JsonObject policy;
            try {
                policy = JsonParser.parseString(new String(Base64.getDecoder().decode(policyText),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return plain(403, "bad policy");
            }
            String key = str(policy, "key");
            if (policy.get("expires").getAsLong() < System.currentTimeMillis() || server.file(key) != null) {
                return plain(403, "policy expired or used");
            }
            BackendServer.Part file = call.parts.get("file");
            if (file == null || file.data.length == 0 || file.data.length > MAX_UPLOAD) {
                return plain(400, "no file or file too large");
            }
            String ext = imageType(file.data);
            if (ext == null) {
                return plain(400, "not an image");
            }
            server.putFile(key, "image/" + ext, file.data);
            return plain(200, "");
        });

        server.handle("/user/utils/time.do", call -> System.currentTimeMillis());

        server.handle("/user/config/default.do", call -> {
            List<JsonObject> config = state.table("config");
            return config.isEmpty() ? new JsonObject() : config.get(0).deepCopy();
        });
    }

    /** The mobile of this client's last SMS code, once the code sent matches and still holds. */
    private static String checkCode(State state, BackendServer.Call call) throws BackendServer.ApiError {
        String code = call.require("verifyCode");
        Object mobile = call.session.values.get("vcMobile");
        JsonObject sent = mobile == null ? null : state.byId("verifyCodes", "mobile", (String) mobile);
        if (sent == null || !sent.has("code")
                || System.currentTimeMillis() - sent.get("sentAt").getAsLong() > CODE_VALID_MS) {
            throw new BackendServer.ApiError(ErrorCode.VERIFY_CODE_EXPIRED);
        }
        if (!str(sent, "code").equals(code)) {
            throw new BackendServer.ApiError(ErrorCode.VERIFY_CODE_WRONG);
        }
        return (String) mobile;
    }

    private static String verifiedMobile(BackendServer.Call call) throws BackendServer.ApiError {
        Object mobile = call.session.values.get("verifiedMobile");
        if (mobile == null) {
            throw new BackendServer.ApiError(ErrorCode.VERIFY_CODE_EXPIRED);
        }
        return (String) mobile;
    }

    /** A password of 6 to 20 characters, as the app's InputValidator asks for. */
    private static void checkPassword(String password) throws BackendServer.ApiError {
        if (password.length() < 6 || password.length() > 20) {
            throw new BackendServer.ApiError(ErrorCode.PASSWORD_WEAK);
        }
    }

    /** What login.do answers: the profile and the chat account ({info, im:{account}}). */
    static JsonObject loginAnswer(State state, JsonObject user) {
        JsonObject account = new JsonObject();
        account.addProperty("userId", str(user, "userId"));
        account.addProperty("password", str(user, "imPassword"));
        JsonObject im = new JsonObject();
        im.add("account", account);
        JsonObject data = new JsonObject();
        data.add("info", userInfo(state, user));
        data.add("im", im);
        return data;
    }

    /** The user as the app's UserBasicInfo reads it, with the user's zones as getMyL1Zones answers them. */
    static JsonObject userInfo(State state, JsonObject user) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"userId", "userName", "nickname", "mobile", "sex", "idCardNo",
                "birthday", "provinceId", "cityId", "districtId", "portraitUrl", "userStatus",
                "hasPropServ", "role"}) {
            JsonElement e = user.get(field);
            if (e != null) {
                info.add(field, e.deepCopy());
            }
        }
        info.add("l1Zones", HomeApi.myL1Zones(state, user));
        return info;
    }

    /** The image type of the bytes by their signature (jpg, png, gif, webp), or null. */
    static String imageType(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[2] & 0xff) == 0xff) {
            return "jpeg";
        }
        if (data.length >= 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "png";
        }
        if (data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return "gif";
        }
        if (data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
            return "webp";
        }
        return null;
    }

    private static String sign(byte[] secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BackendServer.Raw plain(int status, String text) {
        return new BackendServer.Raw(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private AccountApi() {
    }
}
