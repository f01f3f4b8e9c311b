/*
 * Stores merchant adverts for the current account in the local "merchant_advert" table and maps
 * rows back into MerchantAdvert objects. A lazily created singleton holds the application context.
 * Every operation builds a new CloudoorDatabaseHelper from that context, scopes rows through
 * owner_id to the current account's user id, and closes the database before it returns. Photo URL
 * lists are kept as one comma-joined string, written by joinPhotoUrls and read back by
 * splitPhotoUrls. replaceAdverts swaps the user's whole set inside one transaction, while
 * saveAdvert, hasAdvert and deleteAdvert each work on a single advert.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MerchantAdvertStore {
    /**
     * Taken from the application object when the class is loaded; getInstance fetches it again if
     * it is still null.
     */
    private static Context appContext = CloudoorApp.getInstance().getApplicationContext();
    private static MerchantAdvertStore instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MerchantAdvertStore getInstance() {
        if (instance == null) {
            instance = new MerchantAdvertStore();
        }
        if (appContext == null) {
            appContext = CloudoorApp.getInstance().getApplicationContext();
        }
        return instance;
    }

    /**
     * Returns false for an empty advert id without touching the database. This and the other
     * methods that read the owner id use getCurrentAccount().userId directly, so a current account
     * must exist.
     */
    public boolean hasAdvert(String advertId) {
        boolean exist = false;
        if (!TextUtils.isEmpty(advertId)) {
            String ownId = AccountDao.getInstance().getCurrentAccount().userId;
            String[] args = new String[]{ownId, advertId};
            SQLiteDatabase db = new CloudoorDatabaseHelper(appContext).getReadableDatabase();
            Cursor cursor = db.query("merchant_advert", null, "owner_id =? AND advert_id =? ", args, null, null, null);
            if (cursor != null) {
                try {
                    exist = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                    db.close();
                }
            }
        }
        return exist;
    }

    /**
     * Returns true when insert gives a row id above zero; SQLiteDatabase.insert yields -1 on
     * failure.
     */
    public boolean saveAdvert(MerchantAdvert advert) {
        if (advert == null) return false;
        ContentValues values = new ContentValues();
        values.clear();
        values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
        values.put("advert_id", advert.getAdvertId());
        values.put("title", advert.getTitle());
        values.put("body", advert.getBody());
        values.put("price_rule", advert.getPriceRule());
        values.put("price_param_1", advert.getPriceParam1());
        values.put("price_param_2", advert.getPriceParam2());
        // A list such as ["a.jpg","b.jpg"] is stored as "a.jpg,b.jpg"; a null or empty list is
        // stored as null.
        values.put("photo_urls", joinPhotoUrls(advert.getPhotoUrls()));
        values.put("merchant_Id", advert.getMerchantId());
        values.put("start_Time", advert.getStartTime());
        values.put("end_Time", advert.getEndTime());
        values.put("create_Time", advert.getCreateTime());
        values.put("update_Time", advert.getUpdateTime());
        values.put("delete_Time", advert.getDeleteTime());
        values.put("thumb_Count", advert.getThumbCnt());
        values.put("favorite_Count", advert.getFavoriteCnt());
        values.put("uv", advert.getUv());
        values.put("pv", advert.getPv());

        SQLiteDatabase db = new CloudoorDatabaseHelper(appContext).getWritableDatabase();
        long ret = db.insert("merchant_advert", null, values);
        db.close();
        return ret > 0;
    }

    public boolean deleteAdvert(String advertId) {
        boolean ret = false;
        if (!TextUtils.isEmpty(advertId)) {
            String ownId = AccountDao.getInstance().getCurrentAccount().userId;
            String[] args = new String[]{ownId, advertId};
            SQLiteDatabase db = new CloudoorDatabaseHelper(appContext).getWritableDatabase();
            long r = db.delete("merchant_advert", "owner_id =? AND advert_id =? ", args);
            db.close();
            ret = r > 0;
        }
        return ret;
    }

    /**
     * Returns an empty list when the user has no adverts, and null only when the cursor is null.
     * Rows whose advert id is null are dropped by cursorToAdvert.
     */
    public List<MerchantAdvert> getAdverts() {
        String[] args = new String[]{AccountDao.getInstance().getCurrentAccount().userId};
        SQLiteDatabase db = new CloudoorDatabaseHelper(appContext).getReadableDatabase();
        Cursor cursor = db.query("merchant_advert", null, "owner_id =?", args, null, null, null);
        List<MerchantAdvert> ads = null;
        if (cursor != null) {
            try {
                ads = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MerchantAdvert advert = cursorToAdvert(cursor);
                    if (advert != null) ads.add(advert);
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return ads;
    }

    /**
     * Deletes all of the user's adverts and inserts the given ones in one transaction. If anything
     * inside throws, setTransactionSuccessful is never reached, so endTransaction rolls the table
     * back to the previous set. The list is iterated directly and must not be null.
     */
    public boolean replaceAdverts(List<MerchantAdvert> adverts) {
        long insertCount = 0;
        SQLiteDatabase db = new CloudoorDatabaseHelper(appContext).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("merchant_advert", "owner_id = ?", new String[]{AccountDao.getInstance()
                    .getCurrentAccount().userId});
            ContentValues values = new ContentValues();
            for (MerchantAdvert advert : adverts) {
                values.clear();
                values.put("owner_id", AccountDao.getInstance().getCurrentAccount().userId);
                values.put("advert_id", advert.getAdvertId());
                values.put("title", advert.getTitle());
                values.put("body", advert.getBody());
                values.put("price_rule", advert.getPriceRule());
                values.put("price_param_1", advert.getPriceParam1());
                values.put("price_param_2", advert.getPriceParam2());
                values.put("photo_urls", joinPhotoUrls(advert.getPhotoUrls()));
                values.put("merchant_Id", advert.getMerchantId());
                values.put("start_Time", advert.getStartTime());
                values.put("end_Time", advert.getEndTime());
                values.put("create_Time", advert.getCreateTime());
                values.put("update_Time", advert.getUpdateTime());
                values.put("delete_Time", advert.getDeleteTime());
                values.put("thumb_Count", advert.getThumbCnt());
                values.put("favorite_Count", advert.getFavoriteCnt());
                values.put("uv", advert.getUv());
                values.put("pv", advert.getPv());
                // insertCount is overwritten on each pass, so the result reflects only the last
                // insert. An empty list returns false even though the user's old rows were
                // deleted.
                insertCount = db.insert("merchant_advert", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close();
        return insertCount > 0;
    }

    /**
     * Reads every column by name, so the cursor must come from a query over all columns of
     * merchant_advert. Returns null when advert_id is null.
     */
    public MerchantAdvert cursorToAdvert(Cursor cursor) {
        MerchantAdvert advert = new MerchantAdvert();
        advert.setMyUserId(cursor.getString(cursor.getColumnIndex("owner_id")));
        advert.setAdvertId(cursor.getString(cursor.getColumnIndex("advert_id")));
        advert.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        advert.setBody(cursor.getString(cursor.getColumnIndex("body")));
        advert.setPriceRule(cursor.getInt(cursor.getColumnIndex("price_rule")));
        advert.setPriceParam1(cursor.getString(cursor.getColumnIndex("price_param_1")));
        advert.setPriceParam2(cursor.getString(cursor.getColumnIndex("price_param_2")));
        advert.setPhotoUrls(splitPhotoUrls(cursor.getString(cursor.getColumnIndex("photo_urls"))));
        advert.setMerchantId(cursor.getString(cursor.getColumnIndex("merchant_Id")));
        advert.setStartTime(cursor.getString(cursor.getColumnIndex("start_Time")));
        advert.setEndTime(cursor.getString(cursor.getColumnIndex("end_Time")));
        advert.setCreateTime(cursor.getString(cursor.getColumnIndex("create_Time")));
        advert.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_Time")));
        advert.setDeleteTime(cursor.getString(cursor.getColumnIndex("delete_Time")));
        advert.setThumbCnt(cursor.getInt(cursor.getColumnIndex("thumb_Count")));
        advert.setFavoriteCnt(cursor.getInt(cursor.getColumnIndex("favorite_Count")));
        advert.setUv(cursor.getInt(cursor.getColumnIndex("uv")));
        advert.setPv(cursor.getInt(cursor.getColumnIndex("pv")));
        if (advert.getAdvertId() == null) return null;
        return advert;
    }

    /**
     * Commas are the separator, so the stored string splits back into the same list only while no
     * URL contains a comma.
     */
    private String joinPhotoUrls(List<String> photoUrls) {
        if (photoUrls == null || photoUrls.size() < 1) return null;
        StringBuilder sb = new StringBuilder(photoUrls.get(0));
        for (int i = 1; i < photoUrls.size(); i++) {
            sb.append(",").append(photoUrls.get(i));
        }
        return sb.toString();
    }

    /**
     * Null or empty input gives null, not an empty list; "a,b" gives ["a","b"].
     */
    private List<String> splitPhotoUrls(String photoUrls) {
        if (TextUtils.isEmpty(photoUrls)) return null;
        List<String> urls = new ArrayList<>();
        for (String url : photoUrls.split(",")) {
            urls.add(url);
        }
        return urls;
    }
}
