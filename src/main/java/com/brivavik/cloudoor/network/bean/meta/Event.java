/*
 * One neighbourhood activity: its social item id, an activity type, title and text, when it takes
 * effect, where it is held, when it was created, how many people joined and whether this user did,
 * and who published it.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A neighbourhood activity.
 */
public class Event implements Serializable {
    private String socialId;
    /**
     * No values are named for this int; a member missing from the answer reads 0.
     */
    private int activityType;
    private String title;
    private String content;
    /**
     * Kept as raw text, as is createTime. Nothing here parses or orders the times.
     */
    private String effectTime;
    private String location;
    private String createTime;
    /**
     * joinedCnt and joined are independent fields, and setJoined leaves joinedCnt unchanged. A
     * caller that flips joined locally must also move the count itself, for example from 4 to 5 on
     * joining.
     */
    private int joinedCnt;
    private boolean joined;
    /**
     * The publisher, held as the same PublishUser type that Comment uses for its author.
     */
    private PublishUser publishUser;

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getJoinedCnt() {
        return joinedCnt;
    }

    public void setJoinedCnt(int joinedCnt) {
        this.joinedCnt = joinedCnt;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public PublishUser getPublishUser() {
        return publishUser;
    }

    public void setPublishUser(PublishUser publishUser) {
        this.publishUser = publishUser;
    }

}
