package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Friend;

/**
 * One user of getUsersDetail.do (user id, nickname, portrait and area as a Friend has them);
 * type 2 is a property management office.
 */
public class UserDetailBean extends Friend {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
