/*
 * Holds one topic as a serializable value: ids, text, creation time, two counters, photo addresses
 * and its publisher. The accessors store and return fields unchanged.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * A neighbourhood topic.
 */
public class Topic implements Serializable {
    private String socialId;
    /**
     * Ties the topic to a zone by the same kind of id that L1ZoneInfo carries; nothing here checks
     * that they match.
     */
    private String l1ZoneId;
    private String content;
    private String createTime;
    /**
     * The counts are plain ints that the setters accept as given; nothing here recounts them.
     */
    private int likeCnt;
    private int commentCnt;
    /**
     * The list and the PublishUser are held by reference. For a Topic to serialize, their contents
     * must be serializable, which String and PublishUser both are.
     */
    private List<String> photoUrls;
    private PublishUser publishUser;

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getL1ZoneId() {
        return l1ZoneId;
    }

    public void setL1ZoneId(String l1ZoneId) {
        this.l1ZoneId = l1ZoneId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public PublishUser getPublishUser() {
        return publishUser;
    }

    public void setPublishUser(PublishUser publishUser) {
        this.publishUser = publishUser;
    }

}
