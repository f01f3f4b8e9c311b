/*
 * Holds one key record in public fields, one for each column named in MyKeyColumns apart from
 * userId. The full constructor turns a null or empty l1ZoneId, plateNum or direction into an empty
 * string, and the short constructor sets those three to empty strings outright, so after either
 * constructor they are not null.
 */
package com.brivavik.cloudoor.database.bean;

import android.text.TextUtils;

public class MyOwnKey {
	public String doorId;
	public String deviceId;
	public int doorType;
	public String doorName;
	public String l1ZoneId;
	public String plateNum;
	/**
	 * Keeps -1 under the short constructor, which sets neither car field.
	 */
	public int carStatus = -1;
	public int carPosStatus = -1;
	public String direction;
	public int defaultRssi;
	public boolean isWifiEnable;
	
	public MyOwnKey(String doorId, String deviceId, int doorType,
			String doorName, String l1ZoneId, String plateNum,
			int carStatus, int carPosStatus, String direction, int defaultRssi, boolean isWifiEnable) {
		super();
		this.doorId = doorId;
		this.deviceId = deviceId;
		this.doorType = doorType;
		this.doorName = doorName;
		if(TextUtils.isEmpty(l1ZoneId)){
			this.l1ZoneId = "";
		}else{
			this.l1ZoneId = l1ZoneId;
		}
		// This first assignment is replaced by the empty check below, whichever branch runs.
		this.plateNum = plateNum;
		if(TextUtils.isEmpty(plateNum)){
			this.plateNum = "";
		}else{
			this.plateNum = plateNum;
		}
		this.carStatus = carStatus;
		this.carPosStatus = carPosStatus;
		if(TextUtils.isEmpty(direction)){
			this.direction = "";
		}else{
			this.direction = direction;
		}
		this.defaultRssi = defaultRssi;
		this.isWifiEnable = isWifiEnable;
	}

	// 创建一个基于简单门禁锁的钥匙
	public MyOwnKey(String doorId, String deviceId, int doorType,
			String doorName,int defaultRssi, boolean isWifiEnable) {
		super();
		this.doorId = doorId;
		this.deviceId = deviceId;
		this.doorType = doorType;
		this.doorName = doorName;
		this.l1ZoneId = "";
		this.plateNum = "";
		this.direction = "";
		this.defaultRssi = defaultRssi;
		this.isWifiEnable = isWifiEnable;
	}
}
