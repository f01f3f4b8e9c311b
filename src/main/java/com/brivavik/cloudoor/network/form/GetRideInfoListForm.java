/*
 * Serializes two integer selectors plus an offset and a limit as flat JSON; with no setters, the
 * values are fixed at construction.
 */
package com.brivavik.cloudoor.network.form;

public class GetRideInfoListForm extends BaseForm {
	
	private int rideInfoRole;
	private int rideInfoDirection;
	private int offset;
	private int limit;
	
	public GetRideInfoListForm(int rideInfoRole, int rideInfoDirection, int offset, int limit) {
		super();
		this.rideInfoRole = rideInfoRole;
		this.rideInfoDirection = rideInfoDirection;
		this.offset = offset;
		this.limit = limit;
	}

}
