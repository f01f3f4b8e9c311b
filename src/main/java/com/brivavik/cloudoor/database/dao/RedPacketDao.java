/*
 * Caches and counts the current user's red packets in the "red_packet" table. The constructor
 * binds the instance to the current account's user id and throws when there is none. Inserts store
 * a few queryable columns plus the packet's full JSON form. Counts run a count(*) over those
 * columns.
 */
package com.brivavik.cloudoor.database.dao;

import android.accounts.AccountsException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.network.bean.meta.BaseRedPacket;

import java.util.List;

public class RedPacketDao {

	private CloudoorDatabaseHelper helper;
	private String userId;
	
	public RedPacketDao(Context c) throws AccountsException{
		helper = new CloudoorDatabaseHelper(c);
		
		AccountDao accountDao = AccountDao.getInstance();
		AccountDao.Account account = accountDao.getCurrentAccount();
		if(account != null)
			this.userId = account.userId;
		
		if(TextUtils.isEmpty(userId))
			throw new AccountsException("No user record");
	}
	
	
	/**
	 * Rows without an rp id are skipped and nothing is deleted first, so replacing the cache needs
	 * clearPackets beforehand.
	 */
	public void insertPackets(List<BaseRedPacket> redPacketBeans){
		if(redPacketBeans == null || redPacketBeans.isEmpty())
			return;

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		for(BaseRedPacket redPacket:redPacketBeans){
			values.clear();

			if(TextUtils.isEmpty(userId))
				continue;
			values.put("user_id", userId);
			
			if(TextUtils.isEmpty(redPacket.getRpId()))
				continue;
			values.put("rp_id", redPacket.getRpId());
			
			values.put("rp_type", redPacket.getRpType());
			values.put("rp_name", redPacket.getRpName());
			values.put("is_used", redPacket.isUsed());
			values.put("json_string", redPacket.toJsonString());

			db.insert("red_packet", null, values);

		}
		
		db.close();
		

	}
	
	
	public boolean clearPackets(){
		String selection = "user_id=?";
		String[] whereArgs = new String[]{
				userId,
		};
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("red_packet", selection, whereArgs);
		db.close();
		
		if(result > 0)
			return true;
		else
			return false;
	}
	

	/**
	 * 返回未使用红包数量
	 */
	public int getUnusedCount(){
		// Type 4 is the value getUnusedCountByType reads as "all types".
		return getUnusedCountByType(4);
	}
	
	/**
	 * 根据类型返回未使用红包数量
	 */
	public int getUnusedCountByType(int rpType){

		// Unknown types give 0 without a query; for example, type 2 builds "user_id=? and
		// rp_type=? and is_used=?" with the arguments userId, "2" and "0".
		if(rpType != 3
				&& rpType != 2
				&& rpType != 1
				&& rpType != 4)
			return 0;
		
		String selection;
		String[] whereArgs;
		
		if(rpType == 4){
			
			selection = "user_id=? and is_used=?";
			whereArgs = new String[]{
					userId,
					"0"
			};
		}else{
			
			selection = "user_id=? and rp_type=? and is_used=?";
			whereArgs = new String[]{
					userId,
					String.valueOf(rpType),
					"0"
			};
		}

		
		SQLiteDatabase db = helper.getReadableDatabase();
		
		
		int unusedCount = 0;
		
		String sql = "select count(*) from red_packet where "+selection;
		
		Cursor cursor = db.rawQuery(sql, whereArgs);
		if(cursor != null){
			
			// moveToFirst fails only on an empty cursor, which leaves the count at 0.
			if(cursor.moveToFirst())
				unusedCount = cursor.getInt(0);
			
			cursor.close();
		}
		
		db.close();
		
		return unusedCount;
	}
	
}
