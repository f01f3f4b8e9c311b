/*
 * Names the my_keys table and its columns. Apart from userId, each column matches a field of
 * MyOwnKey, so a row maps onto that class field by field. BaseColumns adds _ID and _COUNT.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class MyKeyColumns implements BaseColumns{

	public final static String tableName = "my_keys";
	
	public final static String userId = "user_id";
	public final static String doorId = "door_id";
	public final static String deviceId = "device_id";
	public final static String doorType = "door_type";
	public final static String doorName = "door_name";
	public final static String l1ZoneId = "l1zone_id";
	public final static String plateNum = "plate_num";
	public final static String carStatus = "car_status";
	public final static String carPosStatus = "car_pos_status";
	public final static String direction = "direction";
	public final static String defaultRssi = "default_rssi";
	public final static String isWifiEnable = "is_wifi_enable";
	
}
