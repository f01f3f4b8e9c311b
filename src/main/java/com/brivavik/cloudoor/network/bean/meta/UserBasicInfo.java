/*
 * Holds one user's profile as a serializable value, including a list of L1ZoneInfo for the zones
 * the user belongs to. Every accessor stores or returns its field unchanged, with no validation,
 * so the object reflects exactly what was set on it.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * The user's profile (getProfile.do, and "info" of the login answer).
 */
public class UserBasicInfo implements Serializable {
    private String userId;
    private String userName;
    private String nickname;
    private String mobile;
    /**
     * sex is a bare int whose values are not defined here; zero is also what an unset field reads.
     */
    private int sex;
    private String idCardNo;
    /**
     * Kept as a string and never parsed.
     */
    private String birthday;
    /**
     * The three region ids are separate ints; nothing here checks that the district lies in the
     * city or the city in the province.
     */
    private int provinceId;
    private int cityId;
    private int districtId;
    private String portraitUrl;
    /**
     * userStatus and role are bare ints whose values this class does not define; both read zero
     * until set.
     */
    private int userStatus;
    /**
     * A primitive boolean, so an unset profile reports no property service; the getter is named
     * isHasPropServ after the field.
     */
    private boolean hasPropServ;
    private int role;
    /**
     * Held by reference and null until set; each L1ZoneInfo must stay serializable for the profile
     * to serialize.
     */
    private List<L1ZoneInfo> l1Zones;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public boolean isHasPropServ() {
        return hasPropServ;
    }

    public void setHasPropServ(boolean hasPropServ) {
        this.hasPropServ = hasPropServ;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public List<L1ZoneInfo> getL1Zones() {
        return l1Zones;
    }

    public void setL1Zones(List<L1ZoneInfo> l1Zones) {
        this.l1Zones = l1Zones;
    }

}
