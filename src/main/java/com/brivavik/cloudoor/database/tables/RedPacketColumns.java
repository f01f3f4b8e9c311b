/*
 * Names the red_packet table and its columns as constants for building SQL, with _ID and _COUNT
 * from BaseColumns.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class RedPacketColumns implements BaseColumns{

	public final static String tableName = "red_packet";
	
	public final static String userId = "user_id";
	public final static String rpId = "rp_id";
	public final static String rpType = "rp_type";
	public final static String rpName = "rp_name";
	public final static String isUsed = "is_used";
	public final static String jsonString = "json_string";
	
}
