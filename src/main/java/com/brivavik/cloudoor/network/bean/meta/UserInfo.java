package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * The commenting user of a merchant advert comment.
 */
public class UserInfo implements Serializable {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
