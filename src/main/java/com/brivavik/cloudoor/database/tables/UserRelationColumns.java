/*
 * Names the user_relation table and its columns as constants for building SQL, with _ID and _COUNT
 * from BaseColumns.
 */
package com.brivavik.cloudoor.database.tables;

import android.provider.BaseColumns;

public class UserRelationColumns implements BaseColumns{

	public final static String tableName = "user_relation";
	
	public final static String ownerId = "owner_id";
	public final static String userId = "user_id";
	public final static String flag = "flag";
	public final static String ext = "ext";
	
}
