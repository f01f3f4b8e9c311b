/*
 * A comment on a social item: the item it belongs to, its own id, its text and time, the user it
 * replies to, and the author.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A comment on a social item.
 */
public class Comment implements Serializable {
    private String socialId;
    /**
     * socialId names the item the comment is on, while socialCommentId names this comment itself.
     * The two must not be mixed up.
     */
    private String socialCommentId;
    private String content;
    private String createTime;
    /**
     * Nothing here makes replyUserId and replyUserNickname agree or requires either one; a missing
     * value stays null.
     */
    private String replyUserId;
    private String replyUserNickname;
    /**
     * The author is held as a whole PublishUser object, the same type that Event uses for its
     * publisher.
     */
    private PublishUser publishUser;

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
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

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserNickname() {
        return replyUserNickname;
    }

    public void setReplyUserNickname(String replyUserNickname) {
        this.replyUserNickname = replyUserNickname;
    }

    public PublishUser getPublishUser() {
        return publishUser;
    }

    public void setPublishUser(PublishUser publishUser) {
        this.publishUser = publishUser;
    }

    public String getSocialCommentId() {
        return socialCommentId;
    }

    public void setSocialCommentId(String socialCommentId) {
        this.socialCommentId = socialCommentId;
    }
}
