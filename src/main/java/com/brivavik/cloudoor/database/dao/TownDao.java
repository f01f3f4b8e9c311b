/*
 * Looks up town names in a read-only town database that ships as a raw resource and is opened
 * through AssetDatabaseOpener. Each lookup opens the database, queries by province, city and
 * district ids, and closes it again.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.util.AssetDatabaseOpener;

import java.util.ArrayList;
import java.util.List;

public class TownDao {

    private static final String DB_NAME = "core_town.db";
    private static final int DB_RAW_ID = R.raw.core_town;

    private Context context;

    public TownDao(Context context){
        this.context = context;
    }

    /**
     * Returns null when the database cannot be opened or the query throws before the list exists,
     * and an empty list when nothing matches; empty town names are skipped.
     */
    @Nullable
    public List<String> getTownNames(int provinceId, int cityId, int districtId){
        SQLiteDatabase db = openDatabase();
        if(db == null){
            return null;
        }

        List<String> townNames = null;
        String[] columns = new String[]{
            "district_name",
            "town_name"
        };
        // The ids are ints, so formatting them straight into the clause gives, for example,
        // "province_id=11 and city_id=1 and district_id=3".
        String selection = String.format("%s=%s and %s=%s and %s=%s", "province_id", provinceId, "city_id", cityId, "district_id", districtId);
        Cursor cursor = null;

        try {
            cursor = db.query("town", columns, selection, null, null, null, null);
            if(cursor != null){
                townNames = new ArrayList<>();
                while(cursor.moveToNext()){
                    String townName = cursor.getString(cursor.getColumnIndex("town_name"));
                    if(TextUtils.isEmpty(townName) == false){
                        townNames.add(townName);
                    }
                }
            }

        }catch (Exception e){
            // Exceptions are printed and swallowed, so a failure mid-iteration returns the names
            // read so far.
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
        }

        return townNames;
    }
    /**
     * @return 返回SQLiteDatabase对象的时候,调用处负责关闭该对象(即调用close()方法)
     */
    @Nullable
    private SQLiteDatabase openDatabase(){
        return AssetDatabaseOpener.openDatabase(context, DB_NAME, DB_RAW_ID);
    }
}
