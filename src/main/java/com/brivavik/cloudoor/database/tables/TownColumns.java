/*
 * Names the town table and its columns. It does not implement BaseColumns, so it has no _ID or
 * _COUNT name.
 */
package com.brivavik.cloudoor.database.tables;

public class TownColumns {
	
	public final static String tableName = "town";
	
	public final static String provinceId = "province_id";
	public final static String cityId = "city_id";
	public final static String districtId = "district_id";
	public final static String districtName = "district_name";
	public final static String townName = "town_name";
	
}
