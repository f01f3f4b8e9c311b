/*
 * Nests all eleven ride values under a "rideInfo" key when serialized through BaseForm.
 */
package com.brivavik.cloudoor.network.form;

public class RideInfoForm extends BaseForm {
	
	private RideInfo rideInfo;
	
	/**
	 * The Integer and Boolean fields are boxed, so they may be passed as null and are then left
	 * out of the JSON, like null Strings, under default Gson.
	 */
	class RideInfo {
		String socialId;	
		Integer rideInfoRole;
		Boolean enable;
		String workTime;
		String homeTime;
		String address;
		String district;
		String block;
		Integer apportion;
		String carLicense;
		String carModel;
		
		public RideInfo(String socialId, Integer rideInfoRole, Boolean enable,
				String workTime, String homeTime, String address,
				String district, String block, Integer apportion,
				String carLicense, String carModel) {
			super();
			this.socialId = socialId;
			this.rideInfoRole = rideInfoRole;
			this.enable = enable;
			this.workTime = workTime;
			this.homeTime = homeTime;
			this.address = address;
			this.district = district;
			this.block = block;
			this.apportion = apportion;
			this.carLicense = carLicense;
			this.carModel = carModel;
		}	
	}
	
	public RideInfoForm(String socialId, Integer rideInfoRole, Boolean enable,
				String workTime, String homeTime, String address,
				String district, String block, Integer apportion,
				String carLicense, String carModel) {
		// Arguments pass straight through in the same order; since most are Strings, a swapped
		// pair would still compile, so both parameter lists must stay aligned.
		rideInfo = new RideInfo(socialId, rideInfoRole, enable, workTime, homeTime, address, district, block, apportion, carLicense, carModel);
	}
}
