/*
 * Pairs an int type tag with an untyped payload object.
 */
package com.brivavik.cloudoor.network.bean.meta;

/**
 * 用于自定义传送数据
 *
 */
public class LoopBack {
	
	public int mType;
	public Object mData;
	
	/**
	 * Starts with type -1 and null data, so a consumer can tell an unset instance from a set one.
	 */
	public LoopBack() {
		mType=-1;
		mData=null;
	}
	
}
