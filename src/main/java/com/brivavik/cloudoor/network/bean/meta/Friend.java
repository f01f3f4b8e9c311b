/*
 * A chat friend's profile: id, nickname and portrait url, plus province, city and district ids and
 * sex as ints. UserDetailBean extends it with a type, and the sex can be read under two names.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A chat friend.
 */
public class Friend implements Serializable {
    private String userId;
    private String nickname;
    private String portraitUrl;
    private int provinceId;
    private int cityId;
    private int districtId;
    /**
     * No sex values are named here; unset, it reads 0.
     */
    private int sex;

    public Friend() {
    }

    /**
     * Leaves province, city, district and sex at 0, so a friend built this way has no area or sex
     * set.
     */
    public Friend(String userId, String nickname, String portraitUrl) {
        this.userId = userId;
        this.nickname = nickname;
        this.portraitUrl = portraitUrl;
    }

    /**
     * Sets every field in the order they are declared. The four ints are easy to swap by mistake,
     * so pass them as province, city, district, then sex.
     */
    public Friend(String userId, String nickname, String portraitUrl, int provinceId, int cityId, int districtId, int sex) {
        this.userId = userId;
        this.nickname = nickname;
        this.portraitUrl = portraitUrl;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
        this.sex = sex;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * The sex, as the user screens name it.
     */
    public int getGender() {
        // Returns the same field as getSex, so the two getters always agree.
        return sex;
    }

}
