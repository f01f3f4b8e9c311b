package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * One day of the almanac (laohuangli/get.do); the app reads none of its members.
 */
public class Almanac implements Serializable {

}
