/*
 * Stores and reads the current user's door keys in the "my_keys" table of the app's SQLite
 * database. The constructor captures the user id from the current account once. Every query,
 * update and delete is scoped to that id, so an instance keeps serving the same user even if the
 * account changes later. Each method opens its own database handle and closes it before returning.
 * All reads go through getKeysByType, and the all-keys, Wi-Fi and count helpers build on it.
 */
package com.brivavik.cloudoor.database.dao;

import android.accounts.AccountsException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.database.bean.MyOwnKey;

import java.util.ArrayList;
import java.util.List;

public class MyKeyDao {

	private CloudoorDatabaseHelper helper;
	private String userId;
	
	/**
	 * Throws AccountsException when there is no current account or its user id is empty, so later
	 * methods can bind userId without checking it again.
	 */
	public MyKeyDao(Context c) throws AccountsException{
		helper = new CloudoorDatabaseHelper(c);

        AccountDao accountDao = AccountDao.getInstance();
        AccountDao.Account account = accountDao.getCurrentAccount();
        if(account != null)
        	this.userId = account.userId;

        if(TextUtils.isEmpty(this.userId))
        	throw new AccountsException("No User Record!");
	}
	

	/**
	 * Deletes every key row of this user and returns true only if at least one row was removed, so
	 * false on an already empty table is not an error.
	 */
	public boolean clearKeys(){
		String selection = "user_id=?";
		String[] whereArgs = new String[]{
				userId
		};
		SQLiteDatabase db = helper.getWritableDatabase();
		int update_count = db.delete("my_keys", selection, whereArgs);
		db.close();
		return update_count > 0;
	}
	
	
	/**
	 * Appends rows without deleting older ones, so a caller replacing the whole list must call
	 * clearKeys first or duplicates build up; a null or empty list never opens the database.
	 */
	public void insertKeys(List<MyOwnKey> keys){

		if(keys != null && keys.size() > 0){
			
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			
			for(MyOwnKey key:keys){
				// One ContentValues is reused across iterations, and clearing it keeps a previous
				// or skipped key's fields out of this row.
				values.clear();
				
				if(TextUtils.isEmpty(userId))
					continue;
				values.put("user_id", userId);
								
				// A key missing its door id or device id is skipped silently rather than inserted
				// with partial data.
				if(TextUtils.isEmpty(key.doorId))
					continue;
				values.put("door_id", key.doorId);
				
				if(TextUtils.isEmpty(key.deviceId))
					continue;
				values.put("device_id", key.deviceId);
				values.put("door_type", key.doorType);
				values.put("door_name", key.doorName);
				values.put("l1zone_id", key.l1ZoneId);
				values.put("plate_num", key.plateNum);
				values.put("car_status", key.carStatus);
				values.put("car_pos_status", key.carPosStatus);
				values.put("direction", key.direction);
				values.put("default_rssi", key.defaultRssi);
				values.put("is_wifi_enable", key.isWifiEnable?1:0);
				
				db.insert("my_keys", null, values);
			}
			
			db.close();
		}

	}
	
	
	
	/**
	 * 更新钥匙对应车库的车位状态
	 */
	public boolean updateCarPosStatus(@NonNull String doorId, int carPosStatus){
		// Returns true when at least one row of this user with the given door id changed; an
		// unknown door id gives false.
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String selection = "user_id=? and door_id=?";
		String[] whereArgs = new String[]{
				userId,
				doorId
		};
		
		ContentValues values = new ContentValues();
		values.clear();
		values.put("car_pos_status", carPosStatus);
		
		long result = db.update("my_keys", values, selection, whereArgs);
		db.close();
		if(result > 0)
			return true;
		else
			return false;
	}

	
	public List<MyOwnKey> getAllKeys(){
		// Integer.MIN_VALUE is the sentinel that getKeysByType reads as "no door_type filter".
		return getKeysByType(Integer.MIN_VALUE);
	}
	
	public List<MyOwnKey> getKeysByType(int keyType){
		
		// Only types 1, 2 and 3 or the sentinel are accepted; any other value returns null without
		// touching the database.
		if(keyType != 2
				&& keyType != 1
				&& keyType != 3
				&& keyType != Integer.MIN_VALUE){
			return null;
		}
		
		SQLiteDatabase db = helper.getReadableDatabase();

		String selection = "user_id=?";
		String[] whereArgs;
		if(keyType == Integer.MIN_VALUE){
			
			selection = "user_id=?";
			whereArgs = new String[]{
					userId
			};
			
		}else{
			
			selection = "user_id=? and door_type=?";
			whereArgs = new String[]{
					userId,
					String.valueOf(keyType)
			};
			
		}
		
		Cursor cursor = db.query("my_keys", null, selection, whereArgs, null, null, null);
		if(cursor != null){
			
			List<MyOwnKey> keysDB = new ArrayList<MyOwnKey>();
			
			try {
				
				while(cursor.moveToNext()){
					
					String doorId = cursor.getString(cursor.getColumnIndex("door_id"));
					String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
					int doorType = cursor.getInt(cursor.getColumnIndex("door_type"));
					String doorName = cursor.getString(cursor.getColumnIndex("door_name"));
					int defaultRssi = cursor.getInt(cursor.getColumnIndex("default_rssi"));
					boolean isWifiEnable = cursor.getInt(cursor.getColumnIndex("is_wifi_enable"))==1;
					
					// Type 2 rows also carry the parking fields (zone, plate, car status, space
					// status, direction) and use the larger constructor; for other types those
					// columns are not read.
					if(doorType == 2){

						String l1ZoneId = cursor.getString(cursor.getColumnIndex("l1zone_id"));
						String plateNum = cursor.getString(cursor.getColumnIndex("plate_num"));
						int carStatus = cursor.getInt(cursor.getColumnIndex("car_status"));
						int carPosStatus = cursor.getInt(cursor.getColumnIndex("car_pos_status"));
						String direction = cursor.getString(cursor.getColumnIndex("direction"));
						MyOwnKey myOwnKey = new MyOwnKey(doorId, deviceId, doorType, doorName, l1ZoneId, plateNum, carStatus, carPosStatus, direction, defaultRssi, isWifiEnable);
						keysDB.add(myOwnKey);
						
					}else{

						MyOwnKey myOwnKey = new MyOwnKey(doorId, deviceId, doorType, doorName, defaultRssi, isWifiEnable);
						keysDB.add(myOwnKey);
				
					}
					
				}
				
			}finally{
				
				// Closing in finally releases the cursor and handle even if a column lookup
				// throws.
				cursor.close();
				db.close();
				
			}
			
			// An empty result returns null rather than an empty list, so callers must null-check,
			// as hasWifiEnabledKey and countKeys do.
			if(keysDB.size() > 0)
				return keysDB;
			else
				return null;
			
		}else{
			
			return null;
			
		}
		
	}
	
	
	/**
	 * 查找开通WLAN_AC的钥匙
	 */
	public boolean hasWifiEnabledKey(){
		List<com.brivavik.cloudoor.database.bean.MyOwnKey> keys = getAllKeys();
		if(keys != null){
			for(com.brivavik.cloudoor.database.bean.MyOwnKey key:keys){
				if(key.isWifiEnable)
					return true;
			}

			return false;
		}else{
			return false;
		}
	}
	
	
	public int countKeys(){
		List<MyOwnKey> mKeys = getAllKeys();
		return mKeys == null?0:mKeys.size();
	}

}
