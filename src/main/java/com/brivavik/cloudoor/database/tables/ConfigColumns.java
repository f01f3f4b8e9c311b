/*
 * Holds the config table name and its column names as constants for building SQL; through
 * BaseColumns it also has the _ID and _COUNT names. Each column string is the snake-case form of
 * its field name.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class ConfigColumns implements BaseColumns{
	
	public final static String tableName = "config";
	
	public final static String userId = "user_id";
	public final static String notify = "notify";
	public final static String sound = "sound";
	public final static String shake = "shake";
	public final static String doorChannel = "door_channel";
	public final static String newKeys = "new_keys";
	public final static String reloadDays = "reload_days";		
	public final static String reloadTimes = "reload_times";
	public final static String lastLoginTime = "last_login_time";
	public final static String lastOpenDoorKey = "last_open_door_key";
	public final static String lockScreenOpenDoor = "lock_screen_open_door";
	
	
}
