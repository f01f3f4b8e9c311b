/*
 * Names the ride_info table and its columns as constants for building SQL. Each column string is
 * the snake-case form of its field name, and BaseColumns contributes _ID and _COUNT.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class RideInfoColumns implements BaseColumns{

	public final static String tableName = "ride_info";
	
	public final static String userId = "user_id";
	public final static String socialId = "social_id";
	public final static String rideRole = "ride_role";
	public final static String createTime = "create_time";
	public final static String enable = "enable";
	public final static String workTime = "work_time";
	public final static String homeTime = "home_time";
	public final static String address = "address";
	public final static String district = "district";
	public final static String block = "block";
	public final static String apportion = "apportion";
	public final static String carLicense = "car_license";
	public final static String carModel = "car_model";
	
}
