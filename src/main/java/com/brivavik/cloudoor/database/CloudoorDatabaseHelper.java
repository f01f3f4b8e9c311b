/*
 * Creates and migrates the app's local SQLite schema in cloudoor.db at schema version 4. Each
 * table's CREATE statement comes from a private method that lists ColumnDefinition name/type pairs
 * plus a table-level UNIQUE clause and passes them to buildCreateTableSql. onCreate runs all ten
 * table builders for a fresh database. onUpgrade reuses some of the same builders in a
 * fall-through switch, so an older database gains the columns and tables added after its version.
 */
package com.brivavik.cloudoor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class CloudoorDatabaseHelper extends SQLiteOpenHelper {
    // Database
    public static final String DATABASE_NAME = "cloudoor.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each new step must also be added to the switch there.
     */
    public static final int DATABASE_VERSION = 4;

    // DataTypes
    private static final String TYPE_ID_PK = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_REAL = "REAL";
    /**
     * TYPE_INT_ALT and TYPE_INTEGER hold the same text, so columns built from either get the
     * INTEGER type.
     */
    private static final String TYPE_INT_ALT = "INTEGER";
    private static final String TYPE_INTEGER = "INTEGER";
    /**
     * Keyword prefix used by buildCreateTableSql; the table name follows after a space.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE";
    private static final String TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";

    public CloudoorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database has no schema yet and creates every table in its latest
        // shape, so no onUpgrade step runs on a fresh install.
        db.execSQL(accountTableSql());
        db.execSQL(myKeysTableSql());
        db.execSQL(configTableSql());
        db.execSQL(userInfoTableSql());
        db.execSQL(userRelationTableSql());
        db.execSQL(merchantAdvertTableSql());
        db.execSQL(redPacketTableSql());
        db.execSQL(collectionTableSql());
        db.execSQL(rideInfoTableSql());
        db.execSQL(goodTableSql());
    }

    private String accountTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        // AUTOINCREMENT makes SQLite never reuse a rowid, even after rows are deleted.
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("username", TYPE_TEXT));
        columns.add(new ColumnDefinition("nickname", TYPE_TEXT));
        columns.add(new ColumnDefinition("mobile", TYPE_TEXT));
        columns.add(new ColumnDefinition("gender", TYPE_INTEGER));
        columns.add(new ColumnDefinition("id_card", TYPE_TEXT));
        columns.add(new ColumnDefinition("birthday", TYPE_TEXT));
        columns.add(new ColumnDefinition("province_id", TYPE_INTEGER));
        columns.add(new ColumnDefinition("city_id", TYPE_INTEGER));
        columns.add(new ColumnDefinition("district_id", TYPE_INTEGER));
        columns.add(new ColumnDefinition("portrait_url", TYPE_TEXT));
        columns.add(new ColumnDefinition("user_status", TYPE_INTEGER));
        columns.add(new ColumnDefinition("has_pro_serv", TYPE_INTEGER));
        columns.add(new ColumnDefinition("role", TYPE_INTEGER));
        columns.add(new ColumnDefinition("l1zones_json", TYPE_TEXT));
        columns.add(new ColumnDefinition("chat_username", TYPE_TEXT));
        columns.add(new ColumnDefinition("chat_password", TYPE_TEXT));
        columns.add(new ColumnDefinition("last_login", TYPE_INTEGER));
        // default_zone_index and my_zone_users are also added by upgrade step 2, so the two
        // definitions must stay in step.
        columns.add(new ColumnDefinition("default_zone_index", TYPE_INTEGER));
        columns.add(new ColumnDefinition("my_zone_users", TYPE_TEXT));
        // 添加约束
        String constraint = "UNIQUE (user_id) ON CONFLICT REPLACE";
        // With ON CONFLICT REPLACE, inserting a row for an existing user_id deletes the old row
        // and inserts the new one, which gets a fresh _id.
        return buildCreateTableSql("account", columns, constraint);
    }

    private String myKeysTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("door_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("device_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("door_type", TYPE_INTEGER));
        columns.add(new ColumnDefinition("door_name", TYPE_TEXT));
        columns.add(new ColumnDefinition("l1zone_id", TYPE_TEXT));
        columns.add(new ColumnDefinition("plate_num", TYPE_TEXT));
        // A default is appended to the type text, so car_status becomes "INTEGER DEFAULT -1" in
        // the SQL.
        columns.add(new ColumnDefinition("car_status", TYPE_INTEGER + " DEFAULT -1"));
        columns.add(new ColumnDefinition("car_pos_status", TYPE_INTEGER + " DEFAULT -1"));
        columns.add(new ColumnDefinition("direction", TYPE_TEXT));
        columns.add(new ColumnDefinition("default_rssi", TYPE_INTEGER));
        // Upgrade step 1 also adds this column to existing my_keys tables.
        columns.add(new ColumnDefinition("is_wifi_enable", TYPE_INTEGER));
        // 添加约束
        String constraint = "UNIQUE (user_id,door_id) ON CONFLICT REPLACE";
        // One row is kept per user and door pair; a repeat insert replaces the earlier row.
        return buildCreateTableSql("my_keys", columns, constraint);
    }

    private String configTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("notify", TYPE_INTEGER));
        columns.add(new ColumnDefinition("sound", TYPE_INTEGER));
        columns.add(new ColumnDefinition("door_channel", TYPE_INTEGER));
        columns.add(new ColumnDefinition("shake", TYPE_INTEGER));
        columns.add(new ColumnDefinition("reload_times", TYPE_INTEGER));
        columns.add(new ColumnDefinition("reload_days", TYPE_INTEGER));
        columns.add(new ColumnDefinition("last_login_time", TYPE_INTEGER));
        columns.add(new ColumnDefinition("new_keys", TYPE_INTEGER));
        columns.add(new ColumnDefinition("lock_screen_open_door", TYPE_INTEGER));
        columns.add(new ColumnDefinition("last_open_door_key", TYPE_TEXT));
        // 添加约束
        String constraint = "UNIQUE (user_id)";
        // Unlike the other tables, this UNIQUE clause has no ON CONFLICT REPLACE, so under
        // SQLite's default ABORT a second plain insert for the same user_id fails instead of
        // replacing.
        return buildCreateTableSql("config", columns, constraint);
    }

    private String userInfoTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("nickname", TYPE_TEXT));
        columns.add(new ColumnDefinition("portrait_url", TYPE_TEXT));
        columns.add(new ColumnDefinition("province_id", TYPE_INTEGER + " DEFAULT -1"));
        columns.add(new ColumnDefinition("city_id", TYPE_INTEGER + " DEFAULT -1"));
        columns.add(new ColumnDefinition("district_id", TYPE_INTEGER + " DEFAULT -1"));
        // TYPE_INT_ALT yields "INTEGER DEFAULT 1" here.
        columns.add(new ColumnDefinition("gender", TYPE_INT_ALT + " DEFAULT 1"));
        columns.add(new ColumnDefinition("type", TYPE_INT_ALT + " DEFAULT 0"));
        String constraint = "UNIQUE (user_id) ON CONFLICT REPLACE";
        return buildCreateTableSql("user_info", columns, constraint);
    }

    private String userRelationTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("owner_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("flag", TYPE_INTEGER + " DEFAULT 0"));
        columns.add(new ColumnDefinition("ext", TYPE_TEXT));
        // An owner may relate to many users, but to each one only once.
        String constraint = "UNIQUE (owner_id,user_id) ON CONFLICT REPLACE";
        return buildCreateTableSql("user_relation", columns, constraint);
    }

    private String merchantAdvertTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("owner_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("advert_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("title", TYPE_TEXT));
        columns.add(new ColumnDefinition("body", TYPE_TEXT));
        columns.add(new ColumnDefinition("price_rule", TYPE_INTEGER));
        columns.add(new ColumnDefinition("price_param_1", TYPE_TEXT));
        columns.add(new ColumnDefinition("price_param_2", TYPE_TEXT));
        columns.add(new ColumnDefinition("photo_urls", TYPE_TEXT));
        // SQLite identifiers are case-insensitive, so merchant_Id and merchant_id name the same
        // column in queries.
        columns.add(new ColumnDefinition("merchant_Id", TYPE_TEXT));
        columns.add(new ColumnDefinition("start_Time", TYPE_TEXT));
        columns.add(new ColumnDefinition("end_Time", TYPE_TEXT));
        columns.add(new ColumnDefinition("create_Time", TYPE_TEXT));
        columns.add(new ColumnDefinition("update_Time", TYPE_TEXT));
        columns.add(new ColumnDefinition("delete_Time", TYPE_TEXT));
        columns.add(new ColumnDefinition("thumb_Count", TYPE_INTEGER));
        columns.add(new ColumnDefinition("favorite_Count", TYPE_INTEGER));
        columns.add(new ColumnDefinition("uv", TYPE_INTEGER));
        columns.add(new ColumnDefinition("pv", TYPE_INTEGER));
        String constraint = "UNIQUE (owner_id,advert_id) ON CONFLICT REPLACE";
        return buildCreateTableSql("merchant_advert", columns, constraint);
    }

    private String redPacketTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("rp_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("rp_type", TYPE_INTEGER));
        columns.add(new ColumnDefinition("rp_name", TYPE_TEXT));
        columns.add(new ColumnDefinition("is_used", TYPE_TEXT));
        columns.add(new ColumnDefinition("json_string", TYPE_TEXT));
        String constraint = "UNIQUE (user_id,rp_id) ON CONFLICT REPLACE";
        return buildCreateTableSql("red_packet", columns, constraint);
    }

    private String collectionTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("owner_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("item_type", TYPE_INTEGER));
        columns.add(new ColumnDefinition("item_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("item_json", TYPE_TEXT_NOT_NULL));
        // Uniqueness spans three columns, so one owner may hold the same item_id under different
        // item_type values.
        String constraint = "UNIQUE (owner_id,item_type,item_id) ON CONFLICT REPLACE";
        return buildCreateTableSql("collection", columns, constraint);
    }

    private String rideInfoTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("ride_role", TYPE_INTEGER));
        columns.add(new ColumnDefinition("social_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("create_time", TYPE_TEXT));
        columns.add(new ColumnDefinition("enable", TYPE_INTEGER + " DEFAULT 1"));
        columns.add(new ColumnDefinition("work_time", TYPE_TEXT));
        columns.add(new ColumnDefinition("home_time", TYPE_TEXT));
        columns.add(new ColumnDefinition("address", TYPE_TEXT));
        columns.add(new ColumnDefinition("district", TYPE_TEXT));
        columns.add(new ColumnDefinition("block", TYPE_TEXT));
        columns.add(new ColumnDefinition("apportion", TYPE_INTEGER));
        columns.add(new ColumnDefinition("car_license", TYPE_TEXT));
        columns.add(new ColumnDefinition("car_model", TYPE_TEXT));

        // A user holds at most one ride record per ride_role value; a new insert for the same pair
        // replaces the old row.
        String constraint = "UNIQUE (user_id,ride_role) ON CONFLICT REPLACE";
        return buildCreateTableSql("ride_info", columns, constraint);
    }

    private String goodTableSql() {
        List<ColumnDefinition> columns = new LinkedList<ColumnDefinition>();
        columns.add(new ColumnDefinition("_id", TYPE_ID_PK));
        columns.add(new ColumnDefinition("user_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("good_id", TYPE_TEXT_NOT_NULL));
        columns.add(new ColumnDefinition("title", TYPE_TEXT));
        columns.add(new ColumnDefinition("price_org", TYPE_INTEGER));
        columns.add(new ColumnDefinition("price_now", TYPE_INTEGER));
        columns.add(new ColumnDefinition("shopping_cost", TYPE_INTEGER));
        columns.add(new ColumnDefinition("photo_urls", TYPE_TEXT));
        columns.add(new ColumnDefinition("valid", TYPE_INTEGER));
        columns.add(new ColumnDefinition("merchant_id", TYPE_TEXT));
        columns.add(new ColumnDefinition("merchant_name", TYPE_TEXT));
        columns.add(new ColumnDefinition("count", TYPE_INTEGER));

        String constraint = "UNIQUE (user_id,good_id) ON CONFLICT REPLACE";
        return buildCreateTableSql("good", columns, constraint);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // No case ends with break, so each step runs after the ones before it. For example,
            // oldVersion 2 runs the case 2 and case 3 steps, while oldVersion 3 only creates the
            // good table.
            switch (oldVersion) {
                case 1:
                    // 表my_keys增加是否完成个人WIFI接入字段
                    String sql = "ALTER TABLE ";
                    // The resulting statement is "ALTER TABLE my_keys ADD COLUMN is_wifi_enable
                    // INTEGER DEFAULT 0", so existing rows read 0.
                    sql += "my_keys";
                    sql += " ADD COLUMN ";
                    sql += "is_wifi_enable";
                    sql += " ";
                    sql += TYPE_INTEGER;
                    sql += " DEFAULT 0";
                    db.execSQL(sql);
                    // 表account增加默认楼栋ID索引,我的楼栋住户
                case 2:
                    // This builds "ALTER TABLE account ADD COLUMN default_zone_index INTEGER
                    // DEFAULT 0"; the next statement adds my_zone_users as TEXT with no default.
                    String sql2 = "ALTER TABLE ";
                    sql2 += "account";
                    sql2 += " ADD COLUMN ";
                    sql2 += "default_zone_index";
                    sql2 += " ";
                    sql2 += TYPE_INTEGER;
                    sql2 += " DEFAULT 0";
                    db.execSQL(sql2);

                    String sql3 = "ALTER TABLE ";
                    sql3 += "account";
                    sql3 += " ADD COLUMN ";
                    sql3 += "my_zone_users";
                    sql3 += " ";
                    sql3 += TYPE_TEXT;
                    db.execSQL(sql3);
                    // These tables come from the same builders onCreate uses, so an upgraded
                    // database gets the same shape as a fresh one.
                    db.execSQL(collectionTableSql());
                    db.execSQL(rideInfoTableSql());
                case 3:
                    // No case matches 4 or any other value, so such an oldVersion runs no step.
                    db.execSQL(goodTableSql());
            }
        }
    }

    /**
     * Assembles the CREATE TABLE text with columns in list order; constraint may be null or empty,
     * which TextUtils.isEmpty treats alike.
     */
    private String buildCreateTableSql(String tableName, List<ColumnDefinition> columns, String constraint) {
        StringBuilder sb = new StringBuilder();
        // 拼接表名
        sb.append(SQL_CREATE_TABLE).append(' ').append(tableName).append(' ').append('(');
        // 拼接列名和列类型
        for (ColumnDefinition column : columns) {
            // Every column, including the last, gets a trailing comma. For example, (_id, INTEGER
            // PRIMARY KEY AUTOINCREMENT) and (name, TEXT) with "UNIQUE (name)" give "CREATE TABLE
            // t (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,UNIQUE (name))".
            sb.append(column.getColumnName()).append(' ').append(column.getValue()).append(',');
        }
        // 添加约束
        if (!TextUtils.isEmpty(constraint)) {
            // The last column's comma separates it from the constraint.
            sb.append(constraint);
        } else {
            // With no constraint, the dangling comma is dropped, so the list ends as "...,name
            // TEXT)".
            sb.deleteCharAt(sb.length() - 1);
        }
        // 闭合括号
        sb.append(')');
        // The statement carries no trailing semicolon; execSQL runs it as a single statement.
        return sb.toString();
    }
}
