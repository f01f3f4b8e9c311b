/*
 * Stores the current user's favourited items in the collection table. Each row is keyed by the
 * owner's user id, an item type code and the item's id, with the whole item kept as Gson JSON.
 * Every query takes the owner from AccountDao's current account, so a user must be flagged as last
 * login before any method here is called. Single items are added, checked or removed by type and
 * id. The save methods replace a user's whole list of one type inside a transaction. The get
 * methods decode the JSON back and drop entries whose id is missing.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao {

    /**
     * Type codes stored in item_type. The save methods also write these same numbers as literals
     * in their delete clauses, so the two must change together.
     */
    public static final int TYPE_MERCHANT_ADVERT = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_USED_TRADE = 2;

    /**
     * Application context used for every database helper here. getInstance fills it again if it
     * was null when the class loaded.
     */
    private static Context context = CloudoorApp.getInstance().getApplicationContext();

    private static CollectionDao instance = null;

    public static synchronized CollectionDao getInstance() {
        if (instance == null) {
            instance = new CollectionDao();
        }

        if (context == null) {
            context = CloudoorApp.getInstance().getApplicationContext();
        }
        return instance;
    }

    /**
     * True when at least one row matches the owner, type and id. An empty id returns false without
     * querying.
     */
    public boolean isCollected(int type, String id) {

        boolean result = false;

        if (!TextUtils.isEmpty(id)) {
            String selection = "owner_id =? AND item_type =? AND item_id=?";
            String[] selectionArgs = {AccountDao.getInstance().getCurrentAccount().userId, String.valueOf(type), id};
            SQLiteDatabase db = new CloudoorDatabaseHelper(context).getReadableDatabase();
            Cursor cursor = db.query("collection", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * Picks the type code and id from the object's runtime class, then inserts a row holding its
     * JSON. An object of any other class leaves type and id null and is still inserted. Repeated
     * adds are not checked against existing rows. The result is whether insert produced a positive
     * row id.
     */
    public boolean addCollection(Object collection) {
        boolean result = false;
        if (collection != null) {


            String id = null;
            Integer type = null;

            if (collection instanceof MerchantAdvert) {
                type = TYPE_MERCHANT_ADVERT;
                id = ((MerchantAdvert) collection).getAdvertId();

            }

            if (collection instanceof Event) {
                type = TYPE_EVENT;
                id = ((Event) collection).getSocialId();
            }

            if (collection instanceof UsedTrade) {
                type = TYPE_USED_TRADE;
                id = ((UsedTrade) collection).getSocialId();
            }

            ContentValues values = new ContentValues();
            values.clear();
            values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
            values.put("item_type", type);
            values.put("item_id", id);
            values.put("item_json", new Gson().toJson(collection));
            SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
            long rowId = db.insert("collection", null, values);
            db.close();
            result = rowId > 0 ? true : false;
        }
        return result;
    }

    /**
     * Deletes every row matching the owner, type and id, so duplicates from repeated adds are
     * removed together. It returns true if at least one row went.
     */
    public boolean removeCollection(int type, String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id)) {

            String whereClause = "owner_id =? AND item_type =? AND item_id =?";
            String[] whereArgs = {AccountDao.getInstance().getCurrentAccount().userId, String.valueOf(type), id};
            SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
            long affectedRows = db.delete("collection", whereClause, whereArgs);
            db.close();
            result = affectedRows > 0 ? true : false;
        }
        return result;
    }

    /**
     * Returns the current user's saved adverts in query order and skips entries whose decoded
     * advert id is null. It returns an empty list when none are stored, and null only when the
     * query gives no cursor.
     */
    public List<MerchantAdvert> getMerchantAdverts() {
        List<MerchantAdvert> merchantAdverts = null;
        String selection = "owner_id =? AND item_type =?";
        String[] selectionArgs = {AccountDao.getInstance().getCurrentAccount().userId, String.valueOf(TYPE_MERCHANT_ADVERT)};
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("collection", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                merchantAdverts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MerchantAdvert merchantAdvert = readMerchantAdvert(cursor);
                    if (merchantAdvert != null) {
                        merchantAdverts.add(merchantAdvert);
                    }
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return merchantAdverts;
    }

    /**
     * Same as getMerchantAdverts for events: rows of type 1 are decoded, and events without a
     * social id are skipped.
     */
    public List<Event> getEvents() {
        List<Event> events = null;
        String selection = "owner_id =? AND item_type =?";
        String[] selectionArgs = {AccountDao.getInstance().getCurrentAccount().userId, String.valueOf(TYPE_EVENT)};
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("collection", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                events = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Event event = readEvent(cursor);
                    if (event != null) {
                        events.add(event);
                    }
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return events;
    }

    /**
     * Same as getMerchantAdverts for used trades: rows of type 2 are decoded, and trades without a
     * social id are skipped.
     */
    public List<UsedTrade> getUsedTrades() {
        List<UsedTrade> usedTrades = null;
        String selection = "owner_id =? AND item_type =?";
        String[] selectionArgs = {AccountDao.getInstance().getCurrentAccount().userId, String.valueOf(TYPE_USED_TRADE)};
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query("collection", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                usedTrades = new ArrayList<>();
                while (cursor.moveToNext()) {
                    UsedTrade usedTrade = readUsedTrade(cursor);
                    if (usedTrade != null) {
                        usedTrades.add(usedTrade);
                    }
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return usedTrades;
    }

    /**
     * Replaces the user's stored adverts. All rows of type 0 are deleted and each advert in the
     * list is inserted, all in one transaction, so an exception part way through rolls back to the
     * old set. The result reflects only the last insert. For example, an empty list deletes the
     * old entries and returns false.
     */
    public boolean saveMerchantAdverts(List<MerchantAdvert> merchantAdverts) {
        long rowId = 0;
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "owner_id = ? AND item_type = 0";
            String[] whereArgs = {AccountDao.getInstance().getCurrentAccount().userId};
            db.delete("collection", whereClause, whereArgs);
            ContentValues values = new ContentValues();
            for (MerchantAdvert advert : merchantAdverts) {
                values.clear();
                values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
                values.put("item_id", advert.getAdvertId());
                values.put("item_type", TYPE_MERCHANT_ADVERT);
                values.put("item_json", new Gson().toJson(advert));
                rowId = db.insert("collection", null, values);
            }
            // Only when this is reached does endTransaction commit; otherwise it discards the
            // delete and inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return rowId > 0 ? true : false;
    }

    /**
     * Replaces the user's stored events the same way as saveMerchantAdverts, using type 1. An
     * empty list returns false after clearing.
     */
    public boolean saveEvents(List<Event> events) {
        long rowId = 0;
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "owner_id = ? AND item_type = 1";
            String[] whereArgs = {AccountDao.getInstance().getCurrentAccount().userId};
            db.delete("collection", whereClause, whereArgs);
            ContentValues values = new ContentValues();
            for (Event event : events) {
                values.clear();
                values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
                values.put("item_id", event.getSocialId());
                values.put("item_type", TYPE_EVENT);
                values.put("item_json", new Gson().toJson(event));
                rowId = db.insert("collection", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return rowId > 0 ? true : false;
    }


    /**
     * Replaces the user's stored used trades the same way, using type 2. The result again comes
     * only from the last insert.
     */
    public boolean saveUsedTrades(List<UsedTrade> usedTrades) {
        long rowId = 0;
        SQLiteDatabase db = new CloudoorDatabaseHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "owner_id = ? AND item_type = 2";
            String[] whereArgs = {AccountDao.getInstance().getCurrentAccount().userId};
            db.delete("collection", whereClause, whereArgs);
            ContentValues values = new ContentValues();
            for (UsedTrade usedTrade : usedTrades) {
                values.clear();
                values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
                values.put("item_id", usedTrade.getSocialId());
                values.put("item_type", TYPE_USED_TRADE);
                values.put("item_json", new Gson().toJson(usedTrade));
                rowId = db.insert("collection", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return rowId > 0 ? true : false;
    }

    /**
     * Decodes the item_json column of the current cursor row. An advert without an id returns
     * null, and getMerchantAdverts skips it.
     */
    public MerchantAdvert readMerchantAdvert(Cursor cursor) {
        String itemJson = cursor.getString(cursor.getColumnIndex("item_json"));
        MerchantAdvert merchantAdvert = new Gson().fromJson(itemJson, MerchantAdvert.class);
        return merchantAdvert.getAdvertId() == null ? null : merchantAdvert;
    }

    /**
     * Decodes one stored event. An event without a social id returns null, and getEvents skips it.
     */
    public Event readEvent(Cursor cursor) {
        String itemJson = cursor.getString(cursor.getColumnIndex("item_json"));
        Event event = new Gson().fromJson(itemJson, Event.class);
        return event.getSocialId() == null ? null : event;
    }

    /**
     * Decodes one stored used trade. One without a social id returns null, and getUsedTrades skips
     * it.
     */
    public UsedTrade readUsedTrade(Cursor cursor) {
        String itemJson = cursor.getString(cursor.getColumnIndex("item_json"));
        UsedTrade usedTrade = new Gson().fromJson(itemJson, UsedTrade.class);
        return usedTrade.getSocialId() == null ? null : usedTrade;
    }

}
