/*
 * Carries two id lists, a beacon list, an include flag and an offset/limit pair, and builds its
 * own JSON with Gson rather than extending BaseForm. The setters change the same fields that Gson
 * reads, so any change made before toJSONString appears in the output. Offset and limit are sent
 * exactly as given, with no range check.
 */
package com.brivavik.cloudoor.network.form;

import com.google.gson.Gson;
import com.brivavik.cloudoor.network.bean.meta.IBeacon;

import java.util.List;

public class GetMerchantAdvertByPageForm {
	
	private List<String> merchantIds;
	private List<String> advertIds;
	
	private List<IBeacon> ibeacons;
	/**
	 * Gson keys on the field name, so the JSON key is "isIncludeMerchants" even though the
	 * accessors drop the "is" and the trailing "s".
	 */
	private boolean isIncludeMerchants;
	
	private int offset;
	private int limit;
	
	public GetMerchantAdvertByPageForm(List<String> merchantIds, List<String> advertIds,
			List<IBeacon> ibeacons, boolean isIncludeMerchants, int offset, int limit) {
		super();
		this.merchantIds = merchantIds;
		this.advertIds = advertIds;
		this.ibeacons = ibeacons;
		this.isIncludeMerchants = isIncludeMerchants;
		this.offset = offset;
		this.limit = limit;
	}
	
	public boolean isIncludeMerchant() {
		return isIncludeMerchants;
	}

	public void setIncludeMerchant(boolean isIncludeMerchants) {
		this.isIncludeMerchants = isIncludeMerchants;
	}

	public List<IBeacon> getIBeacons() {
		return ibeacons;
	}

	public void setIBeacons(List<IBeacon> ibeacons) {
		this.ibeacons = ibeacons;
	}
	
	public List<String> getMerchantIds() {
		return merchantIds;
	}
	public void setMerchantIds(List<String> merchantIds) {
		this.merchantIds = merchantIds;
	}
	public List<String> getAdvertIds() {
		return advertIds;
	}
	public void setAdvertIds(List<String> advertIds) {
		this.advertIds = advertIds;
	}
	/**
	 * Writes every private field by reflection; null lists are omitted under default Gson
	 * settings.
	 */
	public String toJSONString(){
		return new Gson().toJson(this);
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	
}
