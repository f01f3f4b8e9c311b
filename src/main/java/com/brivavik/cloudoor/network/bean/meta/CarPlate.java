/*
 * Holds one vehicle plate number as a plain string, with a getter and a setter.
 */
package com.brivavik.cloudoor.network.bean.meta;

public class CarPlate {

	private String plateNum;

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	
}
