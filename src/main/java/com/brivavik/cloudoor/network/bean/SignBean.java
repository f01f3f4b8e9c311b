package com.brivavik.cloudoor.network.bean;

import java.io.Serializable;

/**
 * Answer of a sign-in (sign.do, type 1); the app reads none of its members.
 */
public class SignBean implements Serializable {

}
