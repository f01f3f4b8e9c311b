package com.brivavik.cloudoor.network.bean.meta;

/**
 * A user found by searchUser.do.
 */
public class SearchFriend extends Friend {

}
