/*
 * A serializable carpool listing. The constructor fills the listing's own details: role, times,
 * location, shared cost and car. The publishing user is attached only through its setter. Every
 * field also has a plain getter and setter with no checks, so any value, including null strings,
 * is stored as given. Times are kept as strings and are never parsed or compared here.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * 拼车数据模型
 */
public class RideInfo implements Serializable{

	/**
	 * This is the only field the constructor leaves unset, so it stays null until setPublishUser
	 * is called. For serialization to succeed, a non-null ChatUser held here must itself be
	 * serializable.
	 */
	private ChatUser publishUser;
	private String socialId;
	private int rideInfoRole;              //	拼车角色
	/**
	 * Time fields are stored exactly as they are supplied, and no format is checked.
	 */
	private String createTime;             //	创建时间
	private boolean enable;                //    记录是否有效
	private String workTime;               //	上班时间
	private String homeTime;               //	下班时间
	private String address;                //	地址，手动输入
	private String district;               //   	位置
	private String block;                  //    居住社区
	/**
	 * This is an int, so the cost can only be whole yuan: a share of 12.5 cannot be held.
	 */
	private int apportion;                   //	分摊费用(元)
	private String carLicense;             //	车牌号
	private String carModel;               //	车辆品牌+型号
	
	/**
	 * The argument order must match the parameter list exactly, because several neighbouring
	 * parameters share the type String or int. For example, swapping workTime and homeTime would
	 * still compile.
	 */
	public RideInfo(String socialId, int rideInfoRole, String createTime,
                    boolean enable, String workTime, String homeTime, String address,
                    String district, String block, int apportion, String carLicense,
                    String carModel) {
		this.socialId = socialId;
		this.rideInfoRole = rideInfoRole;
		this.createTime = createTime;
		this.enable = enable;
		this.workTime = workTime;
		this.homeTime = homeTime;
		this.address = address;
		this.district = district;
		this.block = block;
		this.apportion = apportion;
		this.carLicense = carLicense;
		this.carModel = carModel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getApportion() {
		return apportion;
	}

	public void setApportion(int apportion) {
		this.apportion = apportion;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getCarLicense() {
		return carLicense;
	}

	public void setCarLicense(String carLicense) {
		this.carLicense = carLicense;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getHomeTime() {
		return homeTime;
	}

	public void setHomeTime(String homeTime) {
		this.homeTime = homeTime;
	}

	/**
	 * Returns null for any instance whose publishing user was never set after construction.
	 */
	public ChatUser getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(ChatUser publishUser) {
		this.publishUser = publishUser;
	}

	public int getRideInfoRole() {
		return rideInfoRole;
	}

	public void setRideInfoRole(int rideInfoRole) {
		this.rideInfoRole = rideInfoRole;
	}

	public String getSocialId() {
		return socialId;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	
	

}
