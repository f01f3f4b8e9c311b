/*
 * Keeps the signed-in user's profile in the local SQLite table account and hands it to the rest of
 * the app through one shared instance. saveLogin turns a login response into an Account row. It
 * first clears the last_login flag on every flagged row, so the newly saved row is the one marked.
 * getCurrentAccount then lazily loads that marked row and caches it in the account field. The
 * update methods change that cached object and write every column back through updateAccount,
 * keyed on user_id. Zone lists are stored as JSON text and decoded with Gson when a row is read.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.UserBasicInfo;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    /**
     * Application context captured when the class loads. getInstance fills it again if it was null
     * at that point, because every database helper built in this class uses it.
     */
    private static Context context = CloudoorApp.getInstance().getApplicationContext();

    private static AccountDao instance = null;

    /**
     * Lazily creates the shared instance. It is synchronized so that concurrent first calls cannot
     * build two instances, each with its own cached account.
     */
    public static synchronized AccountDao getInstance() {
        if (instance == null) {
            instance = new AccountDao();
        }

        if (context == null) {
            context = CloudoorApp.getInstance().getApplicationContext();
        }
        return instance;
    }

    /**
     * Cached current user. getCurrentAccount fills it on demand and clearLastLogin resets it to
     * null. The public update methods edit this object in place before writing it to the table.
     */
    private Account account;

    /**
     * Builds an Account from the login response's user info and chat credentials and marks it as
     * the last login. It then updates the stored row with the same user id, or inserts a new one.
     * The result says whether that database write succeeded. The bean's info, im and im account
     * objects are dereferenced directly, so they must be non-null.
     */
    public boolean saveLogin(LoginBean loginBean) {
        UserBasicInfo userInfo = loginBean.getInfo();
        String chatUsername = loginBean.getIm().getAccount().getUserId();
        String chatPassword = loginBean.getIm().getAccount().getPassword();


        Account paramAccount = new Account();
        paramAccount.userId = userInfo.getUserId();
        paramAccount.userName = userInfo.getUserName();
        paramAccount.nickname = userInfo.getNickname();
        paramAccount.mobile = userInfo.getMobile();
        paramAccount.gender = userInfo.getSex();
        paramAccount.idCardNo = userInfo.getIdCardNo();
        paramAccount.birthday = userInfo.getBirthday();
        paramAccount.provinceId = userInfo.getProvinceId();
        paramAccount.cityId = userInfo.getCityId();
        paramAccount.districtId = userInfo.getDistrictId();
        paramAccount.portraitUrl = userInfo.getPortraitUrl();
        paramAccount.userStatus = userInfo.getUserStatus();
        paramAccount.hasPropServ = userInfo.isHasPropServ();
        paramAccount.role = userInfo.getRole();
        paramAccount.l1Zones = userInfo.getL1Zones();
        paramAccount.chatUsername = chatUsername;
        paramAccount.chatPassword = chatPassword;
        paramAccount.lastLogin = true;

        Account savedAccount = null;
        // An empty user id skips the lookup, so such a login always goes through insertAccount.
        if (!TextUtils.isEmpty(paramAccount.userId)) {
            savedAccount = findAccountByUserId(paramAccount.userId);
        }
        //先把之前存过的用户数据的lastLogin字段清掉，以便确保只会有一个用户是lastLogin的
        clearLastLogin();
        // clearLastLogin has already dropped the cached account here, so the next
        // getCurrentAccount rereads the row written below.
        boolean result;
        if (savedAccount != null) {
            // The default zone choice and saved zone users are not filled from the login response,
            // so they are copied from the stored row. Without this, every new login would reset
            // them.
            paramAccount.defaultZoneIndex = savedAccount.defaultZoneIndex;
            paramAccount.myZoneUsers = savedAccount.myZoneUsers;

            result = updateAccount(paramAccount);
        } else {
            // New rows start on zone index 0 with an empty zone-user list; see insertAccount.
            result = insertAccount(paramAccount);
        }
        return result;
    }

    /**
     * Only the fields given are changed: empty strings and a null gender keep the cached value.
     * With no flagged user it returns false and leaves the database untouched.
     */
    public boolean updateProfile(String newPortraitUrl, String newNickname, Integer newGender, String newBirthDay) {
        boolean result = false;
        if (getCurrentAccount() != null) {
            if (!TextUtils.isEmpty(newPortraitUrl)) {
                account.portraitUrl = newPortraitUrl;
            }
            if (!TextUtils.isEmpty(newNickname)) {
                account.nickname = newNickname;
            }
            if (newGender != null) {
                account.gender = newGender;
            }
            if (!TextUtils.isEmpty(newBirthDay)) {
                account.birthday = newBirthDay;
            }
            result = updateAccount(account);

        }
        return result;
    }

    /**
     * A null list keeps the current zones, but the account is still rewritten, and the result
     * reflects that write.
     */
    public boolean updateL1Zones(List<L1ZoneInfo> newL1Zones) {
        boolean result = false;
        if (getCurrentAccount() != null) {
            if (newL1Zones != null) {
                account.l1Zones = newL1Zones;
            }
            result = updateAccount(account);

        }
        return result;
    }


    /**
     * Same pattern as updateL1Zones: a null list keeps the saved zone users and the row is still
     * rewritten.
     */
    public boolean updateMyZones(List<ZoneUser> newMyZones) {
        boolean result = false;
        if (getCurrentAccount() != null) {
            if (newMyZones != null) {
                account.myZoneUsers = newMyZones;
            }
            result = updateAccount(account);

        }
        return result;
    }


    /**
     * The index is stored as given, with no check against the size of any zone list.
     */
    public boolean updateDefaultZoneIndex(int newDefaultZoneIndex){
        boolean result = false;
        if (getCurrentAccount() != null) {
            account.defaultZoneIndex = newDefaultZoneIndex;
            result = updateAccount(account);

        }
        return result;
    }

    /**
     * Overwrites every profile field from the given info, including null values. User id, chat
     * credentials, lastLogin, default zone index and saved zone users stay as they are. The info
     * object must be non-null.
     */
    public boolean updateUserInfo(UserBasicInfo userBasicInfo) {
        boolean result = false;
        if (getCurrentAccount() != null) {
            account.userName = userBasicInfo.getUserName();
            account.nickname = userBasicInfo.getNickname();
            account.mobile = userBasicInfo.getMobile();
            account.gender = userBasicInfo.getSex();
            account.idCardNo = userBasicInfo.getIdCardNo();
            account.birthday = userBasicInfo.getBirthday();
            account.provinceId = userBasicInfo.getProvinceId();
            account.cityId = userBasicInfo.getCityId();
            account.districtId = userBasicInfo.getDistrictId();
            account.portraitUrl = userBasicInfo.getPortraitUrl();
            account.userStatus = userBasicInfo.getUserStatus();
            account.hasPropServ = userBasicInfo.isHasPropServ();
            account.role = userBasicInfo.getRole();
            account.l1Zones = userBasicInfo.getL1Zones();

            result = updateAccount(account);

        }
        return result;
    }

    /**
     * Serializes the cached zone list and parses it back before scanning it. It returns true as
     * soon as one zone reports wifi enabled. It returns false with no current account or no zones.
     * A null list becomes the text null, which parseL1Zones turns into an empty list, so the loop
     * simply does not run.
     */
    public boolean hasWifiZone() {
        Account currentAccount = getCurrentAccount();
        if (currentAccount == null) {
            return false;
        }
        String l1zonesJson = currentAccount.l1ZonesToJson();
        boolean result = false;
        if (!TextUtils.isEmpty(l1zonesJson)) {
            List<L1ZoneInfo> l1zones = parseL1Zones(l1zonesJson);

            for (L1ZoneInfo l1ZoneInfo : l1zones) {

                if (l1ZoneInfo.isWifiEnabled()) {
                    result = true;
                    break;
                }

            }

        }
        return result;
    }

    /**
     * Reads the flagged row only when nothing is cached, so repeated calls return the same object
     * until clearLastLogin resets it. It returns null when no row is flagged, and each later call
     * then queries again.
     */
    public synchronized Account getCurrentAccount() {
        if (account == null) {
            account = findLastLoginAccount();
        }
        return account;
    }

    /**
     * 将表account中lastLogin字段为true的用户数据的lastLogin字段置为false，并清空缓存的当前用户
     *
     * @return 置为false的数据数量
     */
    public int clearLastLogin() {
        // Dropping the cache first makes the next getCurrentAccount reload from the table, instead
        // of returning the user who was just unflagged.
        account = null;
        ContentValues values = new ContentValues();
        values.put("last_login", "0");
        String where = "last_login=?";
        String[] whereArgs = {String.valueOf(1)};
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
        int update = db.update("account", values, where, whereArgs);
        db.close();
        return update;
    }

    /**
     * Returns the first row matching the user id, or null for an empty id or no match. The cursor
     * and database are closed even if reading the row throws.
     */
    private Account findAccountByUserId(String userId) {
        Account account = null;
        if (!TextUtils.isEmpty(userId)) {
            String selection = "user_id=?";
            String[] selectionArgs = {userId};
            SQLiteDatabase db = new CloudoorDatabaseHelper(context).getReadableDatabase();
            Cursor cursor = db.query("account", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        account = readAccount(cursor);
                    }
                } finally {
                    cursor.close();
                    db.close();
                }
            }
        }
        return account;
    }

    /**
     * Identity and chat columns are written only when non-empty, so an empty value leaves those
     * columns to the table's defaults. The other fields are written as they are.
     * SQLiteDatabase.insert returns -1 on failure, so a positive row id is taken as success.
     */
    private boolean insertAccount(Account paramAccount) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.clear();
        if (!TextUtils.isEmpty(paramAccount.userId)) {
            values.put("user_id", paramAccount.userId);
        }
        if (!TextUtils.isEmpty(paramAccount.userName)) {
            values.put("username", paramAccount.userName);
        }
        if (!TextUtils.isEmpty(paramAccount.chatUsername)) {
            values.put("chat_username", paramAccount.chatUsername);
        }
        if (!TextUtils.isEmpty(paramAccount.chatPassword)) {
            values.put("chat_password", paramAccount.chatPassword);
        }
        values.put("nickname", paramAccount.nickname);
        values.put("mobile", paramAccount.mobile);
        values.put("gender", paramAccount.gender);
        values.put("id_card", paramAccount.idCardNo);
        values.put("birthday", paramAccount.birthday);
        values.put("province_id", paramAccount.provinceId);
        values.put("city_id", paramAccount.cityId);
        values.put("district_id", paramAccount.districtId);
        values.put("portrait_url", paramAccount.portraitUrl);
        values.put("user_status", paramAccount.userStatus);
        values.put("has_pro_serv", paramAccount.hasPropServ?1:0);
        values.put("role", paramAccount.role);
        values.put("l1zones_json", paramAccount.l1ZonesToJson());
        // A new account starts on the first zone with no saved zone users. readAccount reads the
        // empty text back as an empty list.
        values.put("default_zone_index", 0);
        values.put("my_zone_users", "");
        values.put("last_login", paramAccount.lastLogin ? 1 : 0);
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
        long insertCount = db.insert("account", null, values);
        db.close();
        if (insertCount > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the first row with last_login = 1, or null. Because saveLogin clears all flags
     * before writing, that flow leaves at most one flagged row.
     */
    private Account findLastLoginAccount() {
        Account account = null;
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("account", null, "last_login = 1", null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    account = readAccount(cursor);
                }
            } finally {
                cursor.close();
                db.close();
            }
        }

        return account;
    }

    /**
     * Maps one cursor row to an Account by column name. The boolean columns hold 1 or 0, and any
     * other value reads as false. Both JSON columns are decoded into lists, so a row with empty
     * zone text yields empty lists rather than null.
     */
    private Account readAccount(Cursor cursor) {
        Account account = new Account();
        account.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        account.userName = cursor.getString(cursor.getColumnIndex("username"));
        account.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        account.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        account.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        account.idCardNo = cursor.getString(cursor.getColumnIndex("id_card"));
        account.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        account.provinceId = cursor.getInt(cursor.getColumnIndex("province_id"));
        account.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
        account.districtId = cursor.getInt(cursor.getColumnIndex("district_id"));
        account.portraitUrl = cursor.getString(cursor.getColumnIndex("portrait_url"));
        account.userStatus = cursor.getInt(cursor.getColumnIndex("user_status"));
        account.hasPropServ = cursor.getInt(cursor.getColumnIndex("has_pro_serv"))==1 ? true : false;
        account.role = cursor.getInt(cursor.getColumnIndex("role"));

        account.chatUsername = cursor.getString(cursor.getColumnIndex("chat_username"));
        account.chatPassword = cursor.getString(cursor.getColumnIndex("chat_password"));
        account.lastLogin = cursor.getInt(cursor.getColumnIndex("last_login")) == 1 ? true : false;
        account.defaultZoneIndex = cursor.getInt(cursor.getColumnIndex("default_zone_index"));
        account.l1Zones = parseL1Zones(cursor.getString(cursor.getColumnIndex("l1zones_json")));
        account.myZoneUsers = parseMyZones(cursor.getString(cursor.getColumnIndex("my_zone_users")));
        return account;
    }

    /**
     * Null or empty text gives an empty list. JSON that does not fit a list of zones is logged and
     * also leaves the empty list, and so does the literal null. Text the parser cannot read at all
     * throws out of this method.
     */
    private List<L1ZoneInfo> parseL1Zones(String l1ZonesJson){
        List<L1ZoneInfo> l1Zones = new ArrayList<L1ZoneInfo>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(l1ZonesJson)) {
            JsonParser parser = new JsonParser();
            JsonElement elements = parser.parse(l1ZonesJson);
            Type type = new TypeToken<List<L1ZoneInfo>>() {
            }.getType();
            try {
                l1Zones = gson.fromJson(elements, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (l1Zones == null) {
                l1Zones = new ArrayList<L1ZoneInfo>();
            }
        }
        return l1Zones;
    }

    /**
     * Decodes the saved zone users the same way as parseL1Zones. Empty text gives an empty list,
     * and a type mismatch is logged and leaves the empty list.
     */
    private List<ZoneUser> parseMyZones(String myZonesJson){
        List<ZoneUser> myZones = new ArrayList<ZoneUser>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(myZonesJson)) {
            JsonParser parser = new JsonParser();
            JsonElement elements = parser.parse(myZonesJson);
            Type type = new TypeToken<List<ZoneUser>>() {
            }.getType();
            try {
                myZones = gson.fromJson(elements, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return myZones;
    }


    /**
     * Writes every field of the given account over the row with the same user id and reports
     * whether a row changed. A user id that matches no row returns false and inserts nothing.
     * Empty identity and chat values are left out, so the stored values for them are kept.
     */
    private boolean updateAccount(Account Account) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.clear();
        if (!TextUtils.isEmpty(Account.userId)) {
            values.put("user_id", Account.userId);
        }
        if (!TextUtils.isEmpty(Account.userName)) {
            values.put("username", Account.userName);
        }
        if (!TextUtils.isEmpty(Account.chatUsername)) {
            values.put("chat_username", Account.chatUsername);
        }
        if (!TextUtils.isEmpty(Account.chatPassword)) {
            values.put("chat_password", Account.chatPassword);
        }
        values.put("nickname", Account.nickname);
        values.put("mobile", Account.mobile);
        values.put("gender", Account.gender);
        values.put("id_card", Account.idCardNo);
        values.put("birthday", Account.birthday);
        values.put("province_id", Account.provinceId);
        values.put("city_id", Account.cityId);
        values.put("district_id", Account.districtId);
        values.put("portrait_url", Account.portraitUrl);
        values.put("user_status", Account.userStatus);
        values.put("has_pro_serv", Account.hasPropServ?1:0);
        values.put("role", Account.role);
        values.put("l1zones_json", Account.l1ZonesToJson());
        // The flag is taken from the object. Cached accounts loaded by findLastLoginAccount carry
        // true, so the public update methods keep the row flagged.
        values.put("last_login", Account.lastLogin ? 1 : 0);
        values.put("default_zone_index", Account.defaultZoneIndex);
        values.put("my_zone_users", Account.myZoneUsersToJson());
        String whereClause = "user_id=?";
        String[] whereArgs = {Account.userId};
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
        int updateCount = db.update("account", values, whereClause, whereArgs);
        db.close();
        if (updateCount > 0) {
            result = true;
        }

        return result;
    }


    /**
     * In-memory copy of one account row. readAccount, insertAccount and updateAccount map its
     * fields one-to-one onto the table's columns.
     */
    public static class Account {
        public String userId;
        public String userName;
        public String chatUsername;
        public String chatPassword;
        public String nickname;
        public String mobile;
        public int gender;
        public String idCardNo;
        public String birthday;
        public int provinceId;
        public int cityId;
        public int districtId;
        public String portraitUrl;
        public int userStatus;
        public boolean hasPropServ;
        public int role;
        public List<L1ZoneInfo> l1Zones;
        public int defaultZoneIndex;
        public boolean lastLogin;//最后一个登录用户标志
        public List<ZoneUser> myZoneUsers;

        /**
         * Gson turns a null list into the text null, which is what gets stored when no zones are
         * set.
         */
        public String l1ZonesToJson() {
            Gson gson = new Gson();
            return gson.toJson(l1Zones);
        }

        public String myZoneUsersToJson() {
            Gson gson = new Gson();
            return gson.toJson(myZoneUsers);
        }

    }

}
