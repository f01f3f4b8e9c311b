/*
 * The user's chat account: a user id and a password, both plain strings.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * The user's chat account.
 */
public class HXAccount implements Serializable {
    private String userId;
    /**
     * Kept as the server sends it. Because the field is not transient, Java serialisation writes
     * it out along with the rest of the object.
     */
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
