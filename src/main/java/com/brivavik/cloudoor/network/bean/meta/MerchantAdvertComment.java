/*
 * Holds one advert comment: its text, an optional reply text, a creation time string and the
 * commenter as a UserInfo, each stored and returned as given.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A comment on a merchant advert, with the merchant's reply.
 */
public class MerchantAdvertComment implements Serializable {
    private String text;
    private String replyText;
    private String createTime;
    /**
     * The commenter is held by reference and is null until set, so reading its nickname needs a
     * null check.
     */
    private UserInfo userInfo;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
