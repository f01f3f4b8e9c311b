/*
 * Names the collection table and its columns for building SQL; BaseColumns adds the standard _ID
 * and _COUNT names.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class CollectionColumns implements BaseColumns{

	public final static String tableName = "collection";
	
	public final static String ownerId = "owner_id";
	public final static String itemId = "item_id";
	public final static String itemType = "item_type";
	public final static String itemJson = "item_json";
	
}
