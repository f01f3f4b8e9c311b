/*
 * Result holder pairing two RideInfo entries, the ride the user published and the ride the user
 * joined. Each is set on its own, so either may be null while the other is present.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.RideInfo;

/**
 * 获取我的拼车信息
 */
public class GetMyRideInfoBean {

	/** 我发布的拼车信息 */
	private RideInfo rideInfoOfOwnner;

	/** 我加入的拼车信息 */
	private RideInfo rideInfoOfPassenger;

	public RideInfo getRideInfoOfOwnner() {
		return rideInfoOfOwnner;
	}

	public void setRideInfoOfOwnner(RideInfo rideInfoOfOwnner) {
		this.rideInfoOfOwnner = rideInfoOfOwnner;
	}

	public RideInfo getRideInfoOfPassenger() {
		return rideInfoOfPassenger;
	}

	public void setRideInfoOfPassenger(RideInfo rideInfoOfPassenger) {
		this.rideInfoOfPassenger = rideInfoOfPassenger;
	}

}
