/*
 * Stores the current account's relations to other users in the user_relation table, one row per
 * owner and user with an integer flag and an optional ext text. Every query and write is scoped to
 * the owner id from AccountDao's current account, read again on each call, so results follow
 * whichever account is current. Reads map rows to the nested Relation holder through
 * cursorToRelation or collect bare user ids, and getFriends hands the friend ids to FriendDao to
 * load profiles. Each method opens and closes its own database handle, and replaceFriends rewrites
 * the friend set inside one transaction.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.network.bean.meta.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelationDao {
    /**
     * Values of the flag column. removeRelation marks a row FLAG_DELETED instead of deleting it,
     * so queries filtering on another flag stop returning it.
     */
    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_DELETED = -1;
    public static final int FLAG_FRIEND = 1;
    public static final int FLAG_BLOCKED = 2;

    /**
     * Captured when the class loads; getInstance reads it again if it was null then.
     */
    private static Context context = CloudoorApp.getInstance().getApplicationContext();
    private static RelationDao instance = null;

    public RelationDao() {

    }

    public static synchronized RelationDao getInstance() {
        if (instance == null) {
            instance = new RelationDao();
        }
        if (context == null) {
            context = CloudoorApp.getInstance().getApplicationContext();
        }
        return instance;
    }

    /**
     * Returns the owner's relations with the given flag, or an empty list when none match; rows
     * with an empty user_id are dropped. The flag is an int, so concatenating it puts only digits
     * and a minus sign into the SQL.
     */
    public List<Relation> getRelationsByFlag(@RelationFlag int flag) {
        List<Relation> relations = null;
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getReadableDatabase();
        final Cursor cursor = database.query("user_relation", null,
                "owner_id = ? AND flag = " + flag,
                new String[] { AccountDao.getInstance().getCurrentAccount().userId },
                null, null, null);
        if (cursor != null) {
            try {
                relations = new ArrayList<Relation>();
                while (cursor.moveToNext()) {
                    Relation relation = cursorToRelation(cursor);
                    if (relation != null) {
                        relations.add(relation);
                    }
                }
            } finally {
                cursor.close();
                database.close();
            }
        }
        return relations;
    }

    /**
     * Returns the owner's relations whose ext is not NULL, whatever their flag, so rows marked
     * FLAG_DELETED are included.
     */
    public List<Relation> getRelationsWithExt() {
        List<Relation> relations = null;
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getReadableDatabase();
        final Cursor cursor = database.query("user_relation", null,
                "owner_id = ? AND ext IS NOT NULL",
                new String[] { AccountDao.getInstance().getCurrentAccount().userId },
                null, null, null);
        if (cursor != null) {
            try {
                relations = new ArrayList<Relation>();
                while (cursor.moveToNext()) {
                    Relation relation = cursorToRelation(cursor);
                    if (relation != null) {
                        relations.add(relation);
                    }
                }
            } finally {
                cursor.close();
                database.close();
            }
        }
        return relations;
    }

    /**
     * Reads only user_id from each matching row, skipping null or empty ids; getFriends feeds this
     * list into FriendDao.getFriendMap.
     */
    public List<String> getUserIdsByFlag(@RelationFlag int flag) {
        List<String> userIds = null;
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getReadableDatabase();
        final Cursor cursor = database.query("user_relation", null,
                "owner_id = ? AND flag = " + flag,
                new String[] { AccountDao.getInstance().getCurrentAccount().userId },
                null, null, null);
        if (cursor != null) {
            try {
                userIds = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    if (!TextUtils.isEmpty(userId)) {
                        userIds.add(userId);
                    }
                }
            } finally {
                cursor.close();
                database.close();
            }
        }
        return userIds;
    }

    /**
     * Deletes the owner's FLAG_FRIEND rows and inserts one row per friend in a single transaction,
     * so if anything throws the old rows are restored, and rows with other flags are untouched.
     * The result reflects only the last insert, so an empty list returns false after clearing the
     * old friends.
     */
    public boolean replaceFriends(List<Friend> friends) {
        long result = 0;
        // Read before the transaction: the account lives in the same database file.
        String ownerId = AccountDao.getInstance().getCurrentAccount().userId;
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("user_relation", "owner_id = ? AND flag = " + FLAG_FRIEND,
                    new String[] { ownerId });
            ContentValues values = new ContentValues();
            for (Friend friend : friends) {
                values.clear();
                values.put("owner_id", ownerId);
                values.put("user_id", friend.getUserId());
                values.put("flag", FLAG_FRIEND);
                result = database.insert("user_relation", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        database.close();

        return result > 0;
    }

    /**
     * Two-step lookup: friend ids from user_relation, then profiles from user_info. Friends with
     * no stored profile are missing from the map, and no friends gives an empty map.
     */
    public Map<String, Friend> getFriends() {
        return FriendDao.getInstance().getFriendMap(getUserIdsByFlag(FLAG_FRIEND));
    }

    /**
     * Adds a new row for the current owner. An empty ext is left out so the column stays NULL and
     * getRelationsWithExt will not return the row. True when insert yields a positive row id.
     */
    public boolean insertRelation(String userId, @RelationFlag int flag, String ext) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
        values.put("user_id", userId);
        values.put("flag", flag);
        if (!TextUtils.isEmpty(ext)) {
            values.put("ext", ext);
        }
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getWritableDatabase();
        long result = database.insert("user_relation", null, values);
        database.close();
        return result > 0;
    }

    /**
     * Rewrites the flag, and ext when it is non-empty, on the owner's row for userId; an empty ext
     * keeps the stored ext rather than clearing it. No row is created when none matches, and the
     * method then returns false.
     */
    public boolean updateRelation(String userId, @RelationFlag int flag, String ext) {
        boolean isUpdateSuccess;
        ContentValues values = new ContentValues();
        values.clear();
        values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
        values.put("user_id", userId);
        values.put("flag", flag);
        if (!TextUtils.isEmpty(ext)) {
            values.put("ext", ext);
        }
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getWritableDatabase();
        long result = database.update("user_relation",
                values, "owner_id = ? AND user_id = ?",
                new String[] { AccountDao.getInstance().getCurrentAccount().userId, userId });
        database.close();
        isUpdateSuccess = result > 0;
        return isUpdateSuccess;
    }

    /**
     * Soft delete: the row stays with flag FLAG_DELETED, so isFriend and FLAG_FRIEND queries stop
     * matching it while getRelationsWithExt can still return it. True when a row changed.
     */
    public boolean removeRelation(String userId) {
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getWritableDatabase();

        String whereClause = "owner_id = ? AND user_id = ?";
        String[] whereArgs = {AccountDao.getInstance().getCurrentAccount().userId, userId};
        ContentValues values = new ContentValues();
        values.put("flag", FLAG_DELETED);
        long result = database.update("user_relation", values, whereClause, whereArgs);

        database.close();
        return result > 0;
    }

    /**
     * True when at least one FLAG_FRIEND row exists for this owner and user, judged by the size of
     * the result.
     */
    public boolean isFriend(String userId) {
        boolean isFriend = false;
        CloudoorDatabaseHelper cloudoorDatabaseHelper = new CloudoorDatabaseHelper(context);
        SQLiteDatabase database = cloudoorDatabaseHelper.getReadableDatabase();
        final Cursor cursor = database.query("user_relation", null,
                "owner_id = ? AND user_id = ? AND flag = " + FLAG_FRIEND,
                new String[] { AccountDao.getInstance().getCurrentAccount().userId, userId },
                null, null, null);
        if (cursor != null) {
            try {
                int cursorCount = cursor.getCount();
                isFriend = cursorCount > 0;
            } finally {
                cursor.close();
                database.close();
            }
        }
        return isFriend;
    }

    /**
     * Returns null for rows with an empty user_id. An empty ext is left unset, so getExt returns
     * null for both NULL and empty text.
     */
    private Relation cursorToRelation(Cursor cursor) {
        Relation relation = null;
        String ownerId = cursor.getString(cursor.getColumnIndex("owner_id"));
        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        String ext = cursor.getString(cursor.getColumnIndex("ext"));
        if (!TextUtils.isEmpty(userId)) {
            relation = new Relation();
            relation.setOwnerId(ownerId);
            relation.setUserId(userId);
            relation.setFlag(flag);
            if (!TextUtils.isEmpty(ext)) {
                relation.setExt(ext);
            }
        }
        return relation;
    }

    /**
     * Holder for one user_relation row; flag holds the stored column value, which the DAO compares
     * against the FLAG_ constants.
     */
    public static class Relation {
        private String ownerId;
        private String userId;
        private int flag;
        private String ext;

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @RelationDao.RelationFlag
        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }
    }

    /**
     * Marker on flag parameters and on getFlag; it declares no members and limits nothing itself.
     */
    public @interface RelationFlag {

    }
}
