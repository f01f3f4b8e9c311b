/*
 * Persists per-user app settings in one row of the "config" table keyed by user_id. The
 * constructor resolves the current account's user id, throws if there is none, and inserts a row
 * of default values, so the later getters and setters, which all select by that id, normally find
 * a row. On/off flags are addressed by the integer keys below and mapped to columns in setFlag and
 * getFlag; the other settings each have their own getter and setter pair. The last door key is
 * stored as JSON written and read by Gson. Every method opens and closes its own database handle.
 */
package com.brivavik.cloudoor.database.dao;

import android.accounts.AccountsException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.database.bean.MyOwnKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 提供用户配置信息清单的本地持久化存储服务
 */
public class UserConfig {

    /**
     * Keys for setFlag and getFlag. The values 0 to 4 must stay in step with the case labels in
     * both switches, which use the literals rather than these names.
     */
    public static final int notifyKey = 0;
    public static final int soundKey = 1;
    public static final int shakeKey = 2;
    public static final int newKeys = 3;
    public static final int lockScreenOpenDoorKey = 4;

    private CloudoorDatabaseHelper dbHelper;
    private String userId;

    /**
     * insertDefaults runs on every construction; its comment explains how an existing row is
     * handled.
     */
    public UserConfig(Context context) throws AccountsException {
        dbHelper = new CloudoorDatabaseHelper(context);
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        if (account != null) userId = account.userId;
        if (TextUtils.isEmpty(userId)) throw new AccountsException("No User Record!");
        insertDefaults();
    }

    /**
     * 设置配置项的开关
     *
     * @param key   待设置的配置键
     * @param value 开/关
     * @return 成功或失败
     */
    public boolean setFlag(@ConfigKey int key, boolean value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.clear();

        String whereClause = "user_id=?";
        String[] whereArgs = {userId};

        // Any key outside 0 to 4 leaves values empty, so no column is chosen.
        switch (key) {
            case 0:
                values.put("notify", value ? 1 : 0);
                break;
            case 1:
                values.put("sound", value ? 1 : 0);
                break;
            case 2:
                values.put("shake", value ? 1 : 0);
                break;
            case 3:
                values.put("new_keys", value ? 1 : 0);
                break;
            case 4:
                values.put("lock_screen_open_door", value ? 1 : 0);
                break;
        }

        // Returns true only if a config row for this user was updated.
        long ret = db.update("config", values, whereClause, whereArgs);
        db.close();
        return ret > 0;
    }

    /**
     * 查询配置开关
     *
     * @param key 待查询的配置项
     * @return 开/关
     */
    public boolean getFlag(@ConfigKey int key) {
        // Returns false when the user has no config row or the key is not one of the five
        // constants.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("config", null, "user_id=?", new String[]{userId}, null, null, null);
        String columnName = "";
        switch (key) {
            case 0:
                columnName = "notify";
                break;
            case 1:
                columnName = "sound";
                break;
            case 2:
                columnName = "shake";
                break;
            case 3:
                columnName = "new_keys";
                break;
            case 4:
                columnName = "lock_screen_open_door";
                break;
        }
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The empty-name check sits inside the try, so the finally block still closes
                    // the cursor and database on this early return.
                    if (TextUtils.isEmpty(columnName)) return false;
                    return c.getInt(c.getColumnIndex(columnName)) == 1;
                }
            } finally {
                c.close();
                db.close();
            }
        }
        return false;
    }

    /**
     * 设置开门通道
     *
     * @param channel 通道
     * @return 成功或失败
     */
    public boolean setDoorChannel(int channel) {
        // Only channels 1 and 2 are accepted; any other value returns false without writing.
        if (channel == 1 || channel == 2) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.clear();

            values.put("door_channel", channel);
            String whereClause = "user_id=?";
            String[] whereArgs = {userId};

            long ret = db.update("config", values, whereClause, whereArgs);
            db.close();
            return ret > 0;
        }
        return false;
    }

    /**
     * 获取开门通道设置
     *
     * @return 通道，默认为1
     */
    public int getDoorChannel() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("config", null, "user_id=?", new String[]{userId}, null, null, null);
        // The default 1 is used only when no row is found; a stored value is returned as it is.
        int channel = 1;
        if (c != null) {
            try {
                if (c.moveToFirst())
                    channel = c.getInt(c.getColumnIndex("door_channel"));
            } finally {
                c.close();
                db.close();
            }
        }
        return channel;
    }

    /**
     * 设置钥匙的刷新策略
     *
     * @param times 次数
     * @param days  天数
     * @return 成功或失败
     */
    public boolean setReloadPolicy(int times, int days) {
        // Negative values are rejected; zero is allowed.
        if (times < 0 || days < 0) return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "user_id=?";
        String[] whereArgs = {userId};
        ContentValues values = new ContentValues();
        values.clear();
        values.put("reload_times", times);
        values.put("reload_days", days);
        long ret = db.update("config", values, whereClause, whereArgs);
        db.close();
        return ret > 0;
    }

    /**
     * 查询钥匙的刷新策略
     *
     * @return 返回数组:int[2],int[0]为刷新次数，int[1]为刷新天数
     */
    public int[] getReloadPolicy() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("config", null, "user_id=?", new String[]{userId}, null, null, null);
        // These fallbacks of 1000 times and 7 days apply only when no row exists. They differ from
        // the 30 and 7 that insertDefaults writes.
        int times = 1000;
        int days = 7;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    times = c.getInt(c.getColumnIndex("reload_times"));
                    days = c.getInt(c.getColumnIndex("reload_days"));
                }
            } finally {
                c.close();
                db.close();
            }
        }
        return new int[]{times, days};
    }

    /**
     * 设置最后一次登陆时间
     *
     * @param time 时间数
     * @return 成功或失败
     */
    public boolean setLastLoginTime(long time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "user_id=?";
        String[] whereArgs = {userId};
        ContentValues values = new ContentValues();
        values.clear();
        values.put("last_login_time", time);
        long ret = db.update("config", values, whereClause, whereArgs);
        db.close();
        return ret > 0;
    }

    /**
     * 查询最后一次登陆时间
     *
     * @return 时间总数
     */
    public long getLastLoginTime() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("config", null, "user_id=?", new String[]{userId}, null, null, null);
        // Stays 0 when no row is found; insertDefaults seeds this column with the current time in
        // milliseconds when the row is created.
        long time = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    time = c.getLong(c.getColumnIndex("last_login_time"));
                }
            } finally {
                c.close();
                db.close();
            }
        }
        return time;
    }

    /**
     * 设置最后一次开门钥匙
     *
     * @param key MyOwnKey
     * @return 成功或失败
     */
    public boolean setLastOpenDoorKey(MyOwnKey key) {
        // Gson serializes the key to JSON, and only a non-empty result is written.
        String json = serializeDoorKey(key);
        if (!TextUtils.isEmpty(json)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "user_id=?";
            String[] whereArgs = {userId};
            ContentValues values = new ContentValues();
            values.clear();
            values.put("last_open_door_key", json);
            int ret = db.update("config", values, whereClause, whereArgs);
            db.close();
            return ret > 0;
        }
        return false;
    }

    /**
     * 获取最后一次开门的钥匙
     *
     * @return 若存在，返回MyOwnKey；否则返回null
     */
    public MyOwnKey getLastOpenDoorKey() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("config", null, "user_id=?", new String[]{userId}, null, null, null);
        // Starts empty and stays empty when no row is found. The default row also stores an empty
        // string here, and the value is passed to Gson unchanged.
        String json = "";
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    json = c.getString(c.getColumnIndex("last_open_door_key"));
                }
            } finally {
                c.close();
                db.close();
            }
        }
        return parseDoorKey(json);
    }

    private MyOwnKey parseDoorKey(String json) {
        return new com.google.gson.Gson().fromJson(json, MyOwnKey.class);
    }

    private String serializeDoorKey(MyOwnKey key) {
        return new com.google.gson.Gson().toJson(key);
    }

    /**
     * Uses CONFLICT_IGNORE, so if the table's constraints reject a second row for this user, the
     * insert is skipped and the stored settings are kept rather than reset. The defaults turn
     * notify, sound, shake and lock-screen opening on, set door channel 1 and a reload policy of
     * 30 times per 7 days, and leave new_keys off.
     */
    private void insertDefaults() {
        if (!TextUtils.isEmpty(userId)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("user_id", userId);
            values.put("notify", 1);                     // 收通知
            values.put("sound", 1);                      // 响铃
            values.put("door_channel", 1);               // 开门通道
            values.put("shake", 1);                      // 震动
            values.put("lock_screen_open_door", 1);      // 锁屏下开门开关打开
            values.put("reload_times", 30);              // 钥匙的刷新策略
            values.put("reload_days", 7);
            values.put("last_login_time", System.currentTimeMillis());
            values.put("new_keys", 0);
            values.put("last_open_door_key", "");
            db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close();
        }
    }

    /**
     * Marker for the key parameters. With SOURCE retention it is dropped at compile time, and it
     * declares no values, so it limits nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKey {
    }
}
