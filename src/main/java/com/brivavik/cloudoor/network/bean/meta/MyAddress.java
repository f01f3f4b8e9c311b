package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * One of the user's addresses (getMyAddress.do); the app reads none of its members.
 */
public class MyAddress implements Serializable {

}
