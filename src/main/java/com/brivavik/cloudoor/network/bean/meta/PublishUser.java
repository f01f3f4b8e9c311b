/*
 * Identifies a publisher by id, nickname and portrait address; Topic holds one of these, and each
 * accessor stores or returns a string unchanged.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * The user who published a social item or comment.
 */
public class PublishUser implements Serializable {
    private String userId;
    private String nickname;
    /**
     * Null until set; the class gives no fallback image.
     */
    private String portraitUrl;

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

}
