/*
 * Names the user_info table and its columns as constants, with _ID and _COUNT from BaseColumns.
 * The province, city and district id columns share their names with the tb_core_area columns that
 * AreaDatabase queries.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class UserInfoColumns implements BaseColumns{

	public final static String tableName = "user_info";
	
	public final static String userId = "user_id";
	public final static String nickname = "nickname";
	public final static String portraitUrl = "portrait_url";
	public final static String provinceId = "province_id";
	public final static String cityId = "city_id";
	public final static String districtId = "district_id";
	public final static String gender = "gender";
	public final static String type = "type";
	
}
