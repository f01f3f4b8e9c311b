/*
 * Keeps a per-user list of goods in the local "good" SQLite table and reads it back as LocalGood
 * objects. The constructor binds the store to the current account's user id and throws when there
 * is none, so every later insert, query, update and delete is scoped to that id. Saves copy fields
 * from network Good objects into rows and take their count from countGood. Reads go through
 * queryValidGoods, which decodes the photo URL JSON with parsePhotoUrls. Each public method opens
 * its own database handle and closes it before it returns.
 */
package com.brivavik.cloudoor.database.dao;

import android.accounts.AccountsException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.network.bean.meta.Good;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodStore {
    /**
     * User id of the account that was current at construction; it is fixed for the object's life,
     * so a store built before an account switch keeps using the old id.
     */
    private String userId;
    private CloudoorDatabaseHelper dbHelper;

    /**
     * Throws AccountsException when there is no current account or its user id is empty, so a
     * constructed store always holds a non-empty userId.
     */
    public GoodStore(Context context) throws AccountsException {
        dbHelper = new CloudoorDatabaseHelper(context);
        AccountDao.Account currentAccount = AccountDao.getInstance().getCurrentAccount();
        if (currentAccount != null) userId = currentAccount.userId;
        if (TextUtils.isEmpty(userId)) throw new AccountsException("No user record");
    }

    /**
     * Null or empty lists do nothing; a good with an empty good id is skipped rather than failing
     * the whole batch.
     */
    public void saveGoods(List<Good> goods) {
        if (goods == null || goods.isEmpty()) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (Good good : goods) {
            // One ContentValues is reused for every good, so it is cleared first to keep the
            // previous good's fields out of this insert.
            values.clear();
            if (TextUtils.isEmpty(userId)) continue;
            values.put("user_id", userId);
            if (TextUtils.isEmpty(good.getGoodId())) continue;
            values.put("good_id", good.getGoodId());
            values.put("title", good.getTitle());
            values.put("price_org", good.getPriceOrg());
            values.put("price_now", good.getPriceNow());
            values.put("photo_urls", good.getPhotoUrlsJson());
            values.put("shopping_cost", good.getShippingCost());
            values.put("valid", good.isValid() ? 1 : 0);
            values.put("merchant_id", good.getMerchantId());
            values.put("merchant_name", good.getMerchantName());
            // count is the number of rows already stored for this user, merchant and good, plus
            // one: with two matching rows the new row gets count 3. countGood runs before the
            // insert, so the row being added is not counted.
            values.put("count", countGood(good.getMerchantId(), good.getGoodId()) + 1);
            // This is a plain insert, not an update, so saving the same good again adds another
            // row instead of replacing the first.
            db.insert("good", null, values);
        }
        db.close();
    }

    /**
     * Single-good form of saveGoods with the same column mapping; a null good or an empty good id
     * stores nothing.
     */
    public void saveGood(Good good) {
        if (good == null) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.clear();
        if (TextUtils.isEmpty(userId)) return;
        values.put("user_id", userId);
        if (TextUtils.isEmpty(good.getGoodId())) {
            db.close();
            return;
        }
        values.put("good_id", good.getGoodId());
        values.put("title", good.getTitle());
        values.put("price_org", good.getPriceOrg());
        values.put("price_now", good.getPriceNow());
        values.put("photo_urls", good.getPhotoUrlsJson());
        values.put("shopping_cost", good.getShippingCost());
        values.put("valid", good.isValid() ? 1 : 0);
        values.put("merchant_id", good.getMerchantId());
        values.put("merchant_name", good.getMerchantName());
        values.put("count", countGood(good.getMerchantId(), good.getGoodId()) + 1);
        db.insert("good", null, values);
        db.close();
    }

    /**
     * Overwrites count on every row matching user, merchant and good; returns true when at least
     * one row changed, false when none matched.
     */
    public boolean updateGoodCount(String merchantId, String goodId, int count) {
        String whereClause = "user_id=? and merchant_id=? and good_id=?";
        String[] whereArgs = {userId, merchantId, goodId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("count", count);
        int ret = db.update("good", values, whereClause, whereArgs);
        db.close();
        return ret > 0;
    }

    /**
     * Returns null instead of an empty list when the user has no valid goods.
     */
    public List<LocalGood> getValidGoods() {
        return queryValidGoods(null);
    }

    public List<LocalGood> getValidGoodsByMerchant(String merchantId) {
        return queryValidGoods(merchantId);
    }

    /**
     * Removes all of this user's goods; returns false when there were none to remove.
     */
    public boolean clearGoods() {
        String whereClause = "user_id=?";
        String[] whereArgs = {userId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = db.delete("good", whereClause, whereArgs);
        db.close();
        return ret > 0;
    }

    public boolean deleteGood(String merchantId, String goodId) {
        String whereClause = "user_id=? and merchant_id=? and good_id=?";
        String[] whereArgs = {userId, merchantId, goodId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = db.delete("good", whereClause, whereArgs);
        db.close();
        return ret > 0;
    }

    /**
     * Each list entry is a one-entry map from merchant id to merchant name, ordered by merchant
     * id. The query passes no selection, so rows are not limited to userId. Returns null when the
     * table has no rows.
     */
    public List<Map<String, String>> getMerchants() {
        // Putting "distinct" before the first column makes SQLite apply DISTINCT to the whole
        // selected column list, giving one row per merchant id, user id and name combination.
        String[] columns = new String[]{"distinct merchant_id", "user_id", "merchant_name"};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("good", columns, null, null, null, null, "merchant_id");
        List<Map<String, String>> merchants = null;
        if (c != null && c.getCount() > 0) {
            merchants = new ArrayList<>();
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("merchant_id"));
                String name = c.getString(c.getColumnIndex("merchant_name"));
                Map<String, String> map = new HashMap<>();
                map.put(id, name);
                merchants.add(map);
            }
        }
        if (c != null) c.close();
        db.close();
        return merchants;
    }

    /**
     * A null or empty string yields an empty list. If parsing fails with a JsonSyntaxException exception, the trace
     * is printed and the empty list is kept.
     */
    private List<String> parsePhotoUrls(String json) {
        List<String> photoUrls = new ArrayList<>();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        if (!TextUtils.isEmpty(json)) {
            // The text is parsed to a JSON tree first and then mapped to List<String> through a
            // TypeToken, which supplies the generic element type Gson needs.
            JsonElement element = new JsonParser().parse(json);
            Type type = new com.google.gson.reflect.TypeToken<List<String>>() {
            }.getType();
            try {
                photoUrls = gson.fromJson(element, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return photoUrls;
    }

    /**
     * Counts the rows for this user, merchant and good; returns 0 when the cursor is null or has
     * no first row.
     */
    private int countGood(String merchantId, String goodId) {
        String sql = "select count(*) from good where " + "user_id=? and merchant_id=? and good_id=?";
        String[] args = {userId, merchantId, goodId};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /**
     * A null or empty merchant id selects all valid goods of the user; otherwise only that
     * merchant's goods are selected. valid is matched against the string "1" because saves store
     * true as 1.
     */
    private List<LocalGood> queryValidGoods(String merchantId) {
        String selection;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(merchantId)) {
            selection = "user_id= ? and valid= ? and merchant_id=?";
            selectionArgs = new String[]{userId, String.valueOf(1), merchantId};
        } else {
            selection = "user_id= ? and valid=?";
            selectionArgs = new String[]{userId, String.valueOf(1)};
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("good", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            List<LocalGood> localGoods = new ArrayList<>();
            try {
                // An exception while reading a row ends the loop, and the rows read so far are
                // still returned; the finally block closes the cursor and the database.
                while (c.moveToNext()) {
                    String goodId = c.getString(c.getColumnIndex("good_id"));
                    String title = c.getString(c.getColumnIndex("title"));
                    String merchantId1 = c.getString(c.getColumnIndex("merchant_id"));
                    String merchantName = c.getString(c.getColumnIndex("merchant_name"));
                    int priceOrg = c.getInt(c.getColumnIndex("price_org"));
                    int priceNow = c.getInt(c.getColumnIndex("price_now"));
                    int shoppingCost = c.getInt(c.getColumnIndex("shopping_cost"));
                    boolean isValid = c.getInt(c.getColumnIndex("valid")) == 1;
                    List<String> photoUrls = parsePhotoUrls(c.getString(c.getColumnIndex("photo_urls")));
                    int count = c.getInt(c.getColumnIndex("count"));
                    LocalGood good = new LocalGood(goodId, title, merchantId1, merchantName, priceOrg, priceNow,
                            shoppingCost, isValid, photoUrls, count);
                    localGoods.add(good);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
                db.close();
            }
            // An empty result is returned as null, so callers must check for null rather than for
            // an empty list.
            return localGoods.size() > 0 ? localGoods : null;
        }
        return null;
    }
}
