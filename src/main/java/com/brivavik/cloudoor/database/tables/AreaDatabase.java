/*
 * Translates between area ids and short names using the tb_core_area table of a bundled database
 * opened through AssetDatabaseOpener. Each public method opens its own handle, runs one query and
 * closes the cursor and the database in a finally block, so calls share no state. The province,
 * city and district lists go through queryPairs to build LocationPair arrays.
 */
package com.brivavik.cloudoor.database.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.bean.LocationPair;
import com.brivavik.cloudoor.util.AssetDatabaseOpener;

public class AreaDatabase{
	
	private final static String dbFileName = "area.db";
	private final static int dbRawResId=R.raw.area;
	private final static String tableName = "tb_core_area";

	private static SQLiteDatabase openAreaDatabase(Context context) {
		return AssetDatabaseOpener.openDatabase(context, dbFileName, dbRawResId);
	}
	
	/**
	 * Returns null if the database cannot be opened or the query throws. Otherwise it returns
	 * three short names, each an empty string when no row matches the ids.
	 */
	public static String[] getAreaNames(Context context, int provinceId, int cityId, int districtId){
		SQLiteDatabase db = openAreaDatabase(context);
		if(db == null)
			return null;

		Cursor cursor = null;
		String[] areaProjection = { "province_short_name", "city_short_name", "district_short_name" };
		String areaSelection = String.format("province_id=%s and city_id=%s and district_id=%s", provinceId, cityId, districtId);
		String[] names = null;
		try{
			cursor = db.query(tableName, areaProjection, areaSelection, null, null, null, null);
			String province = "";
			String city = "";
			String district = "";
			if(cursor != null && cursor.moveToFirst()){
				province = cursor.getString(0);
				city = cursor.getString(1);
				district = cursor.getString(2);
			}
			names = new String[]{province, city, district};
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return names;
	}

	public static int[] getAreaIds(Context context, String provinceName, String cityName, String districtName){
		// Stays {0, 0, 0} when no row matches or the query throws, since the catch block leaves
		// the array untouched.
		int[] ids = new int[3];
		String[] areaProjection = { "province_id", "city_id", "district_id" };
		String areaSelection = null;
		String[] selectionArgs = null;
		SQLiteDatabase db = openAreaDatabase(context);
		if(db == null)
			return new int[]{0, 0, 0};

		// With a province name, the match uses the district name alone, or the city name for the
		// three listed cities. Without one, cityName is matched against the province_name column
		// together with the district name.
		if(!TextUtils.isEmpty(provinceName)){
			// these cities have no districts, so they are matched by the city name
			if(cityName.equals("东莞市") || cityName.equals("中山市") || cityName.equals("嘉峪关市")){
				areaSelection = "city_name like ?";
				// Wrapping the name in % makes a substring match, so several rows can match; the
				// first row the cursor returns supplies the ids.
				selectionArgs = new String[]{"%" + cityName + "%"};
			}else{
				areaSelection = "district_name like ?";
				selectionArgs = new String[]{"%" + districtName + "%"};
			}
		}else{
			areaSelection = "province_name like ? and district_name like ?";
			selectionArgs = new String[]{"%" + cityName + "%", "%" + districtName + "%"};
		}

		Cursor cursor = null;
		int province = 0;
		int city = 0;
		int district = 0;
		try{
			cursor = db.query(tableName, areaProjection, areaSelection, selectionArgs, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				province = cursor.getInt(0);
				city = cursor.getInt(1);
				district = cursor.getInt(2);
			}
			ids[0] = province;
			ids[1] = city;
			ids[2] = district;
		}catch(Exception e){
			
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return ids;
	}
	
	public static LocationPair[] getProvinces(Context context){
		// DISTINCT in the first projection entry reduces the table's many rows per province to one
		// row per id.
		String[] provinceProjection = { "distinct province_id", "province_short_name" };
		return queryPairs(context, provinceProjection, null, "province_id");
	}
	
	public static LocationPair[] getCities(Context context, int provinceId){
		// Both columns sit in one projection entry. The query still returns two result columns,
		// which queryPairs reads at index 0 and 1.
		String[] cityProjection = { "distinct city_id, city_short_name" };
		String citySelection = String.format("province_id=%s", provinceId);
		return queryPairs(context, cityProjection, citySelection, "city_id");
	}
	
	public static LocationPair[] getDistricts(Context context, int provinceId, int cityId){
		String[] districtProjection = { "distinct district_id", "district_short_name" };
		String districtSelection = String.format("province_id=%s and city_id=%s", provinceId, cityId);
		return queryPairs(context, districtProjection, districtSelection, "district_id");
	}
	
	/**
	 * Returns null when the database cannot be opened, no row matches or the query throws.
	 * Otherwise it returns one pair per row, sorted by orderBy, with the id from column 0 and the
	 * name from column 1.
	 */
	private static LocationPair[] queryPairs(Context context, String[] projection, String selection, String orderBy){
		SQLiteDatabase db = openAreaDatabase(context);
		if(db == null)
			return null;
		
		LocationPair[] pairs = null;
		Cursor cursor = null;
		try{
			cursor = db.query(tableName, projection, selection, null, null, null, orderBy);
			if(cursor != null && cursor.getCount() > 0){
				pairs = new LocationPair[cursor.getCount()];
				int i = 0;
				// The cursor starts before the first row, so moveToNext visits each of the
				// getCount rows once and fills the array exactly.
				while(cursor.moveToNext()){
					pairs[i] = new LocationPair(cursor.getInt(0), cursor.getString(1));
					i++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return pairs;
	}
}
