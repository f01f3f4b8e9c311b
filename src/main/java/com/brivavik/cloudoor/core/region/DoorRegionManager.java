/*
 * Tracks up to three door keys whose devices are in range, keyed by deviceId. addKey and removeKey
 * update that map and send a LoopBack through CloudoorApi for each change. When a key arrives
 * while the screen is off and databaseHelper.getFlag(4) is true, addKey shows an in-door
 * notification. removeKey cancels it once the map is empty.
 */
package com.brivavik.cloudoor.core.region;

import android.accounts.AccountsException;
import android.content.Context;
import android.os.PowerManager;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.UserConfig;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.prefs.AppPreferences;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.util.NotificationHelper;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DoorRegionManager {
	
	private static final int MAX_PENDING_KEYS = 3;
	
	private PowerManager powerManager;
    private UserConfig databaseHelper;
    
    private ConcurrentMap<String, MyOwnKey> pendingKeys = new ConcurrentHashMap<>();
	
	public DoorRegionManager(){
		try {
			// If this throws, databaseHelper stays null, and the getFlag call in addKey then
			// throws a NullPointerException whenever the screen is off.
			databaseHelper = new UserConfig(CloudoorApp.getInstance());
		} catch (AccountsException e) {
			e.printStackTrace();
		}
		powerManager = (PowerManager) CloudoorApp.getInstance().getSystemService(Context.POWER_SERVICE);
	}
	
	public synchronized void addKey(String deviceId, MyOwnKey ownKey){
		// Once three keys are pending, any further key is dropped with no loopback and no
		// notification, even for a new deviceId.
		if (pendingKeys.size() >= MAX_PENDING_KEYS) {
			return;
		}
		
		if (!pendingKeys.containsKey(deviceId)) {
			pendingKeys.put(deviceId, ownKey);
		}
		
		// Reached for a repeated deviceId too, so a duplicate still sends the loopback and may
		// show the notification, while the stored key stays the first one.
		notifyKeyAdded(ownKey);
		
		try {
			// isScreenOn is checked first, so getFlag is only read while the screen is off.
			if (!powerManager.isScreenOn() && databaseHelper.getFlag(4)) {
				showInDoorNotification();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void removeKey(String deviceId){
		if (pendingKeys.containsKey(deviceId)) {
			pendingKeys.remove(deviceId);
			notifyKeyRemoved(deviceId);
		}
		
		// Runs even when deviceId was not pending, so calling this on an empty map still cancels
		// the notification.
		if (pendingKeys.size() == 0) {
			cancelRegionNotification();
		}
	}
	
	private void notifyKeyAdded(MyOwnKey ownKey){
		LoopBack loopBack = new LoopBack();
		loopBack.mData = ownKey;
		loopBack.mType = 7;
		CloudoorApi.getInstance().sendLoopBack(loopBack);		
	}
	
	private void notifyKeyRemoved(String device){
		LoopBack loopBack = new LoopBack();
		loopBack.mData = device;
		loopBack.mType = 8;
		CloudoorApi.getInstance().sendLoopBack(loopBack);	
	}
	
	private void showInDoorNotification(){
		CloudoorApp app = CloudoorApp.getInstance();
		// value depends on whether the last in-door notification was shown on the current date
		int notifyDefaults = AppPreferences.getLastDoorNotificationDate().equals(DateUtils2.getToday()) ? 4 : -1;
		NotificationHelper.showNotificationWithResources(app, HomeActivity.class, "com.brivavik.cloudoor.IN_DOOR_REGION", notifyDefaults, 2, 
				R.drawable.brivavik_icon_launcher, R.string.app_name, R.string.in_door_region);
		// Stores today's date after showing, so on a given day the first notification gets -1 and
		// every later one gets 4.
		AppPreferences.setLastDoorNotificationDate(DateUtils2.getToday());
	}
	
	private void cancelRegionNotification(){
		// Uses the same value 2 that showInDoorNotification passes when showing.
		NotificationHelper.cancelNotification(CloudoorApp.getInstance(), 2);
	}

}
