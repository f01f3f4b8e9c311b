/*
 * Builds a nested "usedTrade" JSON body in one of two shapes: one with a type code, or one with a
 * social id and an enable flag. Both constructors multiply the two prices by 100 before storing
 * them, so an input of 25 is stored and sent as 2500. The getters and setters on UsedTrade read
 * and write these stored, scaled fields directly.
 */
package com.brivavik.cloudoor.network.form;

import java.io.Serializable;
import java.util.List;

public class UsedTradeForm extends BaseForm implements Serializable {
	
	private UsedTrade usedTrade;

	public UsedTrade getUsedTrade() {
		return usedTrade;
	}

	public void setUsedTrade(UsedTrade usedTrade) {
		this.usedTrade = usedTrade;
	}

	/**
	 * A null priceOrg throws NullPointerException when it is unboxed into UsedTrade's int
	 * parameter.
	 */
	public UsedTradeForm(int usedTradeType, String title, String content, Integer priceOrg, int priceNow, boolean freeShipping, String contactNo, List<String> photoUrls) {
		usedTrade = new UsedTrade(usedTradeType, title, content, priceOrg, priceNow, freeShipping, contactNo, photoUrls);
	}

	/**
	 * This path leaves usedTradeType at 0, which Gson still writes because it is a primitive.
	 */
	public UsedTradeForm(String socialId, boolean enable,String title, String content, Integer priceOrg, int priceNow, boolean freeShipping, String contactNo, List<String> photoUrls) {
		usedTrade = new UsedTrade(socialId, enable, title, content, priceOrg, priceNow, freeShipping, contactNo, photoUrls);
	}

	/**
	 * As a non-static inner class, each UsedTrade holds a reference to its enclosing form, so Java
	 * serialization writes that form along with it.
	 */
	public class UsedTrade implements Serializable{
		private int usedTradeType;
		private String title;
		private String content;
		private int priceOrg;
		private int priceNow;
		private boolean freeShipping;
		private String contactNo;
		private List<String> photoUrls;
		
		/**
		 * Only the second constructor sets these; the first leaves enable false and socialId null,
		 * so socialId is then omitted from the JSON.
		 */
		private boolean enable;
		private String socialId;

		public UsedTrade(int usedTradeType, String title,
				String content, int priceOrg, int priceNow, boolean freeShipping,
				String contactNo, List<String> photoUrls) {
			super();
			this.usedTradeType = usedTradeType;
			this.title = title;
			this.content = content;
			// An input above 21474836 makes the int product overflow and wrap around.
			this.priceOrg = priceOrg*100;
			this.priceNow = priceNow*100;
			this.freeShipping = freeShipping;
			this.contactNo = contactNo;
			this.photoUrls = photoUrls;
		}

		public UsedTrade(String socialId, boolean enable, String title,
				 String content, int priceOrg, int priceNow, boolean freeShipping,
				 String contactNo, List<String> photoUrls) {
			super();
			this.title = title;
			this.content = content;
			this.priceOrg = priceOrg*100;
			this.priceNow = priceNow*100;
			this.freeShipping = freeShipping;
			this.contactNo = contactNo;
			this.photoUrls = photoUrls;
			this.enable = enable;
			this.socialId = socialId;
		}

		public int getUsedTradeType() {
			return usedTradeType;
		}

		public void setUsedTradeType(int usedTradeType) {
			this.usedTradeType = usedTradeType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getPriceOrg() {
			return priceOrg;
		}

		/**
		 * Stores the value as given, without the constructors' scaling by 100.
		 */
		public void setPriceOrg(int priceOrg) {
			this.priceOrg = priceOrg;
		}

		public int getPriceNow() {
			return priceNow;
		}

		/**
		 * Also unscaled, like setPriceOrg.
		 */
		public void setPriceNow(int priceNow) {
			this.priceNow = priceNow;
		}
		
		public boolean isFreeShipping() {
			return freeShipping;
		}

		public void setFreeShipping(boolean freeShipping) {
			this.freeShipping = freeShipping;
		}

		public String getContactNo() {
			return contactNo;
		}

		public void setContactNo(String contactNo) {
			this.contactNo = contactNo;
		}

		public List<String> getPhotoUrls() {
			return photoUrls;
		}

		public void setPhotoUrls(List<String> photoUrls) {
			this.photoUrls = photoUrls;
		}

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public String getSocialId() {
			return socialId;
		}

		public void setSocialId(String socialId) {
			this.socialId = socialId;
		}
	}
}
