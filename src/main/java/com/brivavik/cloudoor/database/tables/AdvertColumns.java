/*
 * Names the merchant_advert table and its columns as string constants for building SQL;
 * implementing BaseColumns also brings in the standard _ID and _COUNT names.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class AdvertColumns implements BaseColumns{

	public final static String tableName = "merchant_advert";
	
	public final static String ownerId = "owner_id";
	public final static String advertId = "advert_id";
	public final static String title = "title";
	public final static String body = "body";
	public final static String priceRule = "price_rule";
	public final static String priceParam1 = "price_param_1";
	public final static String priceParam2 = "price_param_2";
	public final static String photoUrls = "photo_urls";

	/**
	 * From here the column names contain a capital letter; SQLite matches column names without
	 * regard to case, but a plain Java string comparison against them does not.
	 */
	public final static String merchantId = "merchant_Id";
	public final static String startTime = "start_Time";
	public final static String endTime = "end_Time";
	public final static String createTime = "create_Time";
	public final static String updateTime = "update_Time";
	public final static String deleteTime = "delete_Time";
	public final static String thumbCount = "thumb_Count";
	public final static String favoriteCount = "favorite_Count";
	public final static String uniqueVisitors = "uv";
	public final static String pageViews = "pv";
	
}
