package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.ChatUser;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of listPresentedUserBySocialIdWithPaging.do: the users who joined an activity and when, in the same order.
 */
public class GetPresentedUsersBean implements Serializable {
    private List<ChatUser> users;
    private List<String> joinedTimes;

    public List<ChatUser> getUsers() {
        return users;
    }

    public void setUsers(List<ChatUser> users) {
        this.users = users;
    }

    public List<String> getJoinedTimes() {
        return joinedTimes;
    }

    public void setJoinedTimes(List<String> joinedTimes) {
        this.joinedTimes = joinedTimes;
    }

}
