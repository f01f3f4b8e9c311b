/*
 * Persists ride-sharing profiles for the current user in "ride_info", keyed by ride role 1 or 2,
 * and reads back the shared commute fields. Unlike the other DAOs, the constructor does not throw
 * when no account exists. Instead, each method checks the user id itself, logs, and returns null,
 * false or nothing. isRideEnabled reads through getRideInfo. setRideEnabled only updates rows that
 * saveRideInfo inserted, so it changes nothing if none exist yet.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.database.bean.CommonRideSetting;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;

public class RideInfoDao {
	private static final String TAG = RideInfoDao.class.getName();
	
	private CloudoorDatabaseHelper helper;
	private String userId;
	
	/**
	 * userId stays null when there is no current account, and every public method guards on it
	 * before touching the database.
	 */
	public RideInfoDao(Context c){
		helper = new CloudoorDatabaseHelper(c);
		
		AccountDao accountDao = AccountDao.getInstance();
		AccountDao.Account account = accountDao.getCurrentAccount();
		if(account != null)
			this.userId = account.userId;
	}

	
	/**
	 * Inserts a new row on each call without removing earlier rows for the same role.
	 */
	public void saveRideInfo(RideInfo rideInfo){
		if(null == rideInfo){
			Log.e(TAG, "ride info is null");
			return;
		}
		
		if(TextUtils.isEmpty(userId)){
			Log.e(TAG, "uid is empty");
			return;
		}
		
		if(TextUtils.isEmpty(rideInfo.getSocialId())){
			Log.e(TAG, "social id is empty");
			return;
		}
		
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("ride_role", rideInfo.getRideInfoRole());
		values.put("social_id", rideInfo.getSocialId());
		values.put("create_time", rideInfo.getCreateTime());
		values.put("enable", rideInfo.isEnable()?1:0);
		values.put("work_time", rideInfo.getWorkTime());
		values.put("home_time", rideInfo.getHomeTime());
		values.put("address", rideInfo.getAddress());
		values.put("district", rideInfo.getDistrict());
		values.put("block", rideInfo.getBlock());
		values.put("apportion", rideInfo.getApportion());
		values.put("car_license", rideInfo.getCarLicense());
		values.put("car_model", rideInfo.getCarModel());
		
		db.insert("ride_info", null, values);
		
		db.close();
	}
	
	
	/**
	 * Returns null for a role other than 1 or 2, for an empty user id, or when no row matches.
	 */
	@Nullable
	public RideInfo getRideInfo(int rideRole){
		if(rideRole != 1
				&& rideRole != 2){
			Log.e(TAG, "ride role is illegal");
			return null;
		}
		
		if(TextUtils.isEmpty(userId)){
			Log.e(TAG, "uid is empty");
			return null;
		}
		
		SQLiteDatabase db = helper.getReadableDatabase();
		RideInfo rideInfo = null;
		Cursor cursor = db.query("ride_info", null, "user_id=? and ride_role=?", new String[]{userId, String.valueOf(rideRole)}, null, null, null);
		if(cursor != null){
			
			try{
				
				// Every matching row is read and each one overwrites the previous result, so when
				// a role has several rows the last one the cursor yields is returned.
				while(cursor.moveToNext()){
					String socialId = cursor.getString(cursor.getColumnIndex("social_id"));
					String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
					boolean enable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
					String workTime = cursor.getString(cursor.getColumnIndex("work_time"));
					String homeTime = cursor.getString(cursor.getColumnIndex("home_time"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String district = cursor.getString(cursor.getColumnIndex("district"));
					String block = cursor.getString(cursor.getColumnIndex("block"));
					int apportion = cursor.getInt(cursor.getColumnIndex("apportion"));
					String carLicense = cursor.getString(cursor.getColumnIndex("car_license"));
					String carModel = cursor.getString(cursor.getColumnIndex("car_model"));
					
					rideInfo = new RideInfo(socialId, rideRole, createTime, enable, workTime, homeTime, address, district, block, apportion, carLicense, carModel);
				}
				
			}finally{
				cursor.close();
				db.close();
			}
			
		}
		
		return rideInfo;
	}
	

	public boolean isRideEnabled(int rideRole){
		
		if(rideRole != 1
				&& rideRole != 2){
			Log.e(TAG, "ride role is illegal");
			return false;
		}
		
		if(TextUtils.isEmpty(userId)){
			Log.e(TAG, "uid is empty");
			return false;
		}
		
		RideInfo rideInfo = getRideInfo(rideRole);

		// A missing row counts as disabled.
		return rideInfo != null && rideInfo.isEnable();
	}

	
	/**
	 * Logs and returns on a bad role, an empty user id or an empty social id. The social id is
	 * required but is not part of the WHERE clause, so every row for this user and role is
	 * changed.
	 */
	public void setRideEnabled(int rideRole, String socialId, boolean enabled){
		
		if(rideRole != 1
				&& rideRole != 2){
			Log.e(TAG, "ride role is illegal");
			return;
		}
		
		if(TextUtils.isEmpty(userId)){
			Log.e(TAG, "uid is empty");
			return;
		}

		if(TextUtils.isEmpty(socialId)){
			Log.e(TAG, "social id is empty");
			return;
		}
		
		if(TextUtils.isEmpty(userId)){
			Log.e(TAG, "uid is empty");
			return;
		}
		
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String whereArgs[] = new String[]{
			userId,
			String.valueOf(rideRole)
		};

		ContentValues values = new ContentValues();
		values.clear();
		values.put("enable", enabled?1:0);
		db.update("ride_info", values, "user_id=? and ride_role=?", whereArgs);
		
		db.close();
		
	}

	
	/**
	 * Takes the commute fields from the first row of this user, whichever role it belongs to;
	 * returns null when the user has no rows.
	 */
	@Nullable
	public CommonRideSetting getCommonRideSetting(){
				
		if(TextUtils.isEmpty(userId)){
			Log.e(TAG, "uid is empty");
			return null;
		}
		
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("ride_info", null, "user_id=?", new String[]{userId}, null, null, null);
		if(cursor != null){
			
			try{
				
				if(cursor.moveToFirst()){
					String workTime = cursor.getString(cursor.getColumnIndex("work_time"));
					String homeTime = cursor.getString(cursor.getColumnIndex("home_time"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String district = cursor.getString(cursor.getColumnIndex("district"));
					String block = cursor.getString(cursor.getColumnIndex("block"));
					
					// Returning inside try still runs the finally block, so the cursor and
					// database are closed on this path too.
					return new CommonRideSetting(workTime, homeTime, address, district, block);
				}
				
			}finally{
				cursor.close();
				db.close();
			}
			
		}
		
		return null;

	}
	
}
