/*
 * Serializable holder that bundles a list of beacons with the merchant adverts and merchants that
 * go with them. The constructor sets all three lists at once, keeping the references it is given,
 * and each setter can replace one list later.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;

import java.io.Serializable;
import java.util.List;

public class BeaconShakeBean implements Serializable{
	
	private List<IBeacon2> ibeacons;
	private List<MerchantAdvert> adverts;
	private List<Merchant> merchants;
	public BeaconShakeBean(List<IBeacon2> ibeacons,List<MerchantAdvert> adverts,List<Merchant> merchantSet){
		this.ibeacons = ibeacons;
		this.adverts = adverts;
		this.merchants = merchantSet;
	}
	public List<IBeacon2> getIbeacons() {
		return ibeacons;
	}
	public void setIbeacons(List<IBeacon2> ibeacons) {
		this.ibeacons = ibeacons;
	}
	public List<MerchantAdvert> getAdverts() {
		return adverts;
	}
	public void setAdverts(List<MerchantAdvert> adverts) {
		this.adverts = adverts;
	}
	public List<Merchant> getMerchants() {
		return merchants;
	}
	public void setMerchants(List<Merchant> merchants) {
		this.merchants = merchants;
	}
	
}
