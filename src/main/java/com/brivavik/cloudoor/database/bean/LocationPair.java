/*
 * Pairs an area id with its short name; AreaDatabase returns arrays of these.
 */
package com.brivavik.cloudoor.database.bean;

import java.io.Serializable;

public class LocationPair implements Serializable{

	public int key;
	public String value;

	public LocationPair(int  key, String value) {
		this.key = key;
		this.value = value;
	}
}
