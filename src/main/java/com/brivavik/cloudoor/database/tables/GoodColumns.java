/*
 * Names the good table and its columns as constants for building SQL, each the snake-case form of
 * its field name, with _ID and _COUNT inherited from BaseColumns.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class GoodColumns implements BaseColumns{

	public final static String tableName = "good";
	
	public final static String userId = "user_id";
	public final static String goodId = "good_id";
	public final static String merchantId = "merchant_id";
	public final static String title = "title";
	public final static String priceOrg = "price_org";
	public final static String priceNow = "price_now";
	public final static String shoppingCost = "shopping_cost";
	public final static String photoUrls = "photo_urls";
	public final static String valid = "valid";
	/**
	 * This is an ordinary column name, separate from the _COUNT name that BaseColumns supplies.
	 */
	public final static String count = "count";
	public final static String merchantName = "merchant_name";
	
}
