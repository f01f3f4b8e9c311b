/*
 * Named static getters and setters over PreferenceHelper's store. They cover a first-launch flag,
 * a sid, the last mobile number, the date of the last door-region notification and a flag under
 * PublishTopicFragment.FIRST_PUBLISH_TOPIC_KEY. Strings default to the empty string, both flags
 * default to true, and every setter commits at once through the helper.
 */
package com.brivavik.cloudoor.prefs;

import com.brivavik.cloudoor.fragment.PublishTopicFragment;

public class AppPreferences extends PreferenceHelper {

	private static final String FIRST_LAUNCH_KEY = "first_launch";
	private static final String SID_KEY = "sid";
	private static final String LAST_MOBILE_KEY = "last_mobile";
	private static final String LAST_DOOR_NOTIFICATION_KEY = "last_send_in_door_region_notification_date";
	


	/**
	 * Returns the first-launch flag, which reads true until setFirstLaunch(false) has been stored.
	 */
	public static boolean getPreferences() {
		return getBoolean2(FIRST_LAUNCH_KEY,true);
	}

	public static void setFirstLaunch(boolean isFirst) {
		putBoolean2(FIRST_LAUNCH_KEY, isFirst);
	}

	public static String getSid() {
		return getString2(SID_KEY,"");
	}

	public static void setSid(String sid) {
		putString2(SID_KEY, sid);
	}

	public static String getLastMobile() {
		return getString2(LAST_MOBILE_KEY,"");
	}

	public static void setLastMobile(String lastMobile) {
		putString2(LAST_MOBILE_KEY, lastMobile);
	}

	public static String getLastDoorNotificationDate() {
		return getString2(LAST_DOOR_NOTIFICATION_KEY, "");
	}

	public static void setLastDoorNotificationDate(String date) {
		putString2(LAST_DOOR_NOTIFICATION_KEY, date);
	}
	
	public static void setAppFlag(boolean flag){
		// Shares its key with PublishTopicFragment, so both read and write the same stored flag.
		putBoolean2(PublishTopicFragment.FIRST_PUBLISH_TOPIC_KEY, flag);
	}
	
	public static boolean isAppFlag(){
		return getBoolean2(PublishTopicFragment.FIRST_PUBLISH_TOPIC_KEY, true);
	}

}
