/*
 * Reads and writes cached user profiles in the user_info table, turning each row into a Friend
 * through cursorToFriend and each Friend into ContentValues for inserts and updates. Every method
 * builds its own helper and database handle and closes it in the same call, so calls share no
 * connection; the only shared state is the static singleton and the application context. Batch
 * lookups by id go through buildInClause, which quotes each id into a literal IN list, while
 * single-row lookups and deletes use bound arguments. saveOrUpdateFriend chains getFriend with
 * insertFriend or updateFriend, and RelationDao resolves friend ids to profiles through
 * getFriendMap.
 */
package com.brivavik.cloudoor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.CloudoorDatabaseHelper;
import com.brivavik.cloudoor.network.bean.meta.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDao {
	/**
	 * Captured when the class loads; getInstance reads it again if it was null then, so going
	 * through getInstance rather than the public constructor is what refreshes it.
	 */
	private static Context context=CloudoorApp.getInstance().getApplicationContext();
	private static FriendDao instance=null;
	
	public FriendDao(){
		
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance; the context refill check
	 * runs on every call, not only the first.
	 */
	public static synchronized FriendDao getInstance(){
		if(instance==null){
			instance=new FriendDao();
		}
		if(context==null){
			context=CloudoorApp.getInstance().getApplicationContext();
		}
		return instance;
	}
	
	/**
	 * Returns a map keyed by user id, and a null or empty id list gives an empty map without
	 * opening the database. Ids with no stored row are absent, and rows with an empty user_id are
	 * skipped because cursorToFriend returns null for them. Example: ids [a, b] where only a is
	 * stored yields {a -> Friend a}.
	 */
	public Map<String, Friend> getFriendMap(List<String> userIds){
		String inClause=buildInClause(userIds);
		Map<String, Friend> userMap=new HashMap<String, Friend>();
		if(!TextUtils.isEmpty(inClause)){
			CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
			SQLiteDatabase database=cloudoorDatabaseHelper.getReadableDatabase();
			// The IN list is joined into the selection as text with no selection arguments, so
			// this relies on buildInClause quoting every id.
			final Cursor cursor=database.query("user_info", null, "user_id in "+inClause, null, null, null, null);
			if(cursor!=null){
				try {
					while(cursor.moveToNext()){
						final Friend friend=cursorToFriend(cursor);
						if(friend!=null){
							userMap.put(friend.getUserId(), friend);
						}
					}
				} finally {
					cursor.close();
					// Closing in finally releases the handle even when reading a row throws.
					database.close();
				}
			}
		}
		return userMap;
	}

	/**
	 * Inserts every friend inside one transaction so the batch commits together, and a null list
	 * does nothing. Plain insert reports failures as -1 rather than throwing, so a row rejected by
	 * a table constraint is skipped silently and the rest still commit.
	 */
	public void saveFriends(List<Friend> friends){
		if(friends!=null){
			CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
			SQLiteDatabase database=cloudoorDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				for(Friend friend:friends){
					ContentValues values=new ContentValues();
					values.clear();
					values.put("user_id", friend.getUserId());
					values.put("nickname", friend.getNickname());
					values.put("portrait_url", friend.getPortraitUrl());
					// A negative value leaves the column out of the row so it keeps the table
					// default; zero is written.
					if(friend.getProvinceId()>=0) values.put("province_id", friend.getProvinceId());
					if(friend.getCityId()>=0) values.put("city_id", friend.getCityId());
					if(friend.getDistrictId()>=0) values.put("district_id", friend.getDistrictId());
					if(friend.getSex()>=0) values.put("gender", friend.getSex());
					database.insert("user_info", null, values);
				}
				// Marked successful only after the whole loop; if anything throws first,
				// endTransaction rolls back every insert in the batch.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			database.close();
		}
	}

	/**
	 * Looks up one profile through a bound argument and reads only the first matching row. Returns
	 * null when no row matches or when the stored user_id is empty.
	 */
	public Friend getFriend(String userId){
		Friend user=null;
		CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
		SQLiteDatabase database=cloudoorDatabaseHelper.getReadableDatabase();
		String whereClause= "user_id = ?";
		String[] whereArgs = {userId};
		final Cursor cursor=database.query("user_info",
				null, whereClause, whereArgs, null, null, null);
		if(cursor!=null){
			try {
				if(cursor.moveToNext()){
					user=cursorToFriend(cursor);
				}
			} finally {
				cursor.close();
				database.close();
			}
		}
		return user;
	}

	/**
	 * Collects the id of every row whose user_id is non-empty, in query order. An empty table
	 * gives an empty list; null is returned only when the query yields no cursor.
	 */
	public List<String> getAllUserIds(){
		List<String> userIds=null;
		CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
		SQLiteDatabase database=cloudoorDatabaseHelper.getReadableDatabase();
		final Cursor cursor=database.query("user_info", null, null, null, null, null, null);
		if(cursor!=null){
			try {
				userIds=new ArrayList<String>();
				while(cursor.moveToNext()){
					final Friend friend=cursorToFriend(cursor);
					if(friend!=null){
						userIds.add(friend.getUserId());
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
	 * True only when insert returns a positive row id; insert signals failure with -1 instead of
	 * an exception, so a rejected row gives false. A null user returns false without opening the
	 * database.
	 */
	public boolean insertFriend(Friend user){
		boolean isInsertSuccess=false;
		if(user!=null){
			ContentValues values=new ContentValues();
			values.clear();
			values.put("user_id", user.getUserId());
			values.put("nickname", user.getNickname());
			values.put("portrait_url", user.getPortraitUrl());
			if(user.getProvinceId()>=0) values.put("province_id", user.getProvinceId());
			if(user.getCityId()>=0) values.put("city_id", user.getCityId());
			if(user.getDistrictId()>=0) values.put("district_id", user.getDistrictId());
			if(user.getGender()>=0) values.put("gender", user.getGender());
			CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
			SQLiteDatabase database=cloudoorDatabaseHelper.getWritableDatabase();
			long result=database.insert("user_info", null, values);
			database.close();
			if(result>0){
				isInsertSuccess=true;
			}
		}
		return isInsertSuccess;
	}
	
	/**
	 * Reads the stored row first, so this opens the database twice. A missing row leads to
	 * insertFriend; otherwise updateFriend runs only when the portrait URL or nickname differ, so
	 * changes to province, city, district or gender alone are not written.
	 */
	public void saveOrUpdateFriend(Friend friend){
		Friend localUser=getFriend(friend.getUserId());
		if(localUser==null){
			insertFriend(friend);
		}else{
			//有变化才更新
			if(!friend.getPortraitUrl().equals(localUser.getPortraitUrl())
					||!friend.getNickname().equals(localUser.getNickname())){
				updateFriend(friend);
			}
		}
	}

	/**
	 * A null or empty id returns false without opening the database; true means at least one row
	 * was removed.
	 */
	public boolean deleteFriend(String userId){
		boolean isUpdateSuccess=false;
		if(!TextUtils.isEmpty(userId)){
			String whereClause="user_id = ?";
			String[] whereArgs = {userId};
			CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
			SQLiteDatabase database=cloudoorDatabaseHelper.getWritableDatabase();
			long result=database.delete("user_info", whereClause, whereArgs);
			database.close();
			if(result>0){
				isUpdateSuccess=true;
			}
		}
		return isUpdateSuccess;
	}

	/**
	 * Empty nickname or portrait URL are left out so an incomplete Friend does not blank the
	 * stored values, and negative numeric fields likewise keep what is stored. Returns true when
	 * at least one row matched.
	 */
	public boolean updateFriend(Friend user){
		boolean isUpdateSuccess=false;
		if(user!=null){

			ContentValues values=new ContentValues();
			values.clear();
			values.put("user_id", user.getUserId());
			if(!TextUtils.isEmpty(user.getNickname())){
				values.put("nickname", user.getNickname());
			}
			if(!TextUtils.isEmpty(user.getPortraitUrl())){
				values.put("portrait_url", user.getPortraitUrl());
			}
			if(user.getProvinceId()>=0) values.put("province_id", user.getProvinceId());
			if(user.getCityId()>=0) values.put("city_id", user.getCityId());
			if(user.getDistrictId()>=0) values.put("district_id", user.getDistrictId());
			if(user.getGender()>=0) values.put("gender", user.getGender());
			String whereClause="user_id = ?";
			String[] whereArgs = {user.getUserId()};
			CloudoorDatabaseHelper cloudoorDatabaseHelper=new CloudoorDatabaseHelper(context);
			SQLiteDatabase database=cloudoorDatabaseHelper.getWritableDatabase();
			long result=database.update("user_info", values, whereClause, whereArgs);
			database.close();
			if(result>0){
				isUpdateSuccess=true;
			}
		}
		return isUpdateSuccess;
	}

	/**
	 * Finds every column by name, so the cursor must come from a query selecting all user_info
	 * columns. A NULL integer column reads as 0. Returns null when user_id is null or empty, and
	 * callers use that to skip the row.
	 */
	public Friend cursorToFriend(Cursor cursor){
		String uId=cursor.getString(cursor.getColumnIndex("user_id"));
		String nickName=cursor.getString(cursor.getColumnIndex("nickname"));
		String portraitUrl=cursor.getString(cursor.getColumnIndex("portrait_url"));
		int provinceId=cursor.getInt(cursor.getColumnIndex("province_id"));
		int cityId=cursor.getInt(cursor.getColumnIndex("city_id"));
		int districtId=cursor.getInt(cursor.getColumnIndex("district_id"));
		int gender=cursor.getInt(cursor.getColumnIndex("gender"));
		int type=cursor.getInt(cursor.getColumnIndex("type"));
		Friend friend=null;
		if(!TextUtils.isEmpty(uId)){
			friend=new Friend(uId, nickName, portraitUrl, provinceId, cityId, districtId, gender);
		}
		return friend;
	}

	// Builds "('id1','id2',...)" with each id escaped as an SQL string literal
	private String buildInClause(List<String> elems){
		StringBuilder builder=null;
		String inClause=null;
		// A null or empty list returns null, which getFriendMap treats as no query to run.
		if(elems!=null&&elems.size()>=1){
			builder=new StringBuilder("(");
			int i=0;
			// sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
			// an id o'k becomes 'o''k'; String.valueOf turns a null element into the text null.
			// The first id goes in before the loop so commas fall only between items.
			builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(elems.get(i))));
			for(i++;i<elems.size();i++){
				builder.append(",").append(DatabaseUtils.sqlEscapeString(String.valueOf(elems.get(i))));
			}
			builder.append(")");
			inClause=builder.toString();
		}
		return inClause;
	}
}
