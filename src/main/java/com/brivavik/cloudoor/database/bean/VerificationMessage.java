/*
 * Holds the five fields of a friend request: user id, nickname, portrait url, comment and
 * invitation id. There is no constructor, so every field starts null and is filled through
 * setters; being Serializable it can be passed whole between components.
 */
package com.brivavik.cloudoor.database.bean;

import java.io.Serializable;

/**
 * A friend request as kept in a relation's ext: who asks, and the message.
 */
public class VerificationMessage implements Serializable {
    private String userId;
    private String nickname;
    private String portraitUrl;
    private String comment;
    private String invitationId;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }
}
