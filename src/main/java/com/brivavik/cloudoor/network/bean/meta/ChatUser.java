/*
 * A user as the social calls return him: id, nickname, portrait url and mobile number, all strings
 * behind plain accessors.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A user as the social calls show him.
 */
public class ChatUser implements Serializable {
    /**
     * There is no equals or hashCode, so two ChatUser objects with the same userId are still
     * distinct in a set or map. Compare users by getUserId instead.
     */
    private String userId;
    private String nickname;
    private String portraitUrl;
    private String mobile;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
