/*
 * Serializable result holder for a list of RideInfo entries; the list reference is stored as given
 * and is null until setRideInfos is called.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.RideInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 获取拼车列表
 */
public class GetRideInfoListBean implements Serializable {

	/** 拼车列表 */
	private List<RideInfo> rideInfos;

	public List<RideInfo> getRideInfos() {
		return rideInfos;
	}

	public void setRideInfos(List<RideInfo> rideInfos) {
		this.rideInfos = rideInfos;
	}

}
