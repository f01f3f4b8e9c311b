package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * 闲置交易数据模型
 */
public class UsedTrade implements Serializable{
	
    /**
     * l1ZoneId is never set by either constructor; it stays null until setL1ZoneId.
     */
    private String l1ZoneId;
    private String socialId;
	private int usedTradeType;
    private String createTime;
    private boolean enable;
    private String title;	
    private String content;
    /**
     * Both prices are held internally at 100 times the value the getters and setters use.
     */
    private int priceOrg;
    private int priceNow;	
    private boolean freeShipping;        //是否包邮
    private List<String> photoUrls;
    private int visitCnt;               //  闲置交易的访问次数
    private int starCnt;                   //  闲置交易被明星的人数
    private int commentCnt;             //  闲置交易的回复个数
    /**
     * Serializing a UsedTrade requires publishUser and the photoUrls list to be null or
     * Serializable.
     */
    private PublishUser publishUser;
    private String contactNo;	


    

	/**
	 * Leaves every field null, 0 or false, including both prices.
	 */
	public UsedTrade() {
	}

    
    /**
     * Prices passed here are stored multiplied by 100, as the setters store them, so a priceOrg of
     * 25 reads back from getPriceOrg as 25.
     */
    public UsedTrade(String socialId, int usedTradeType, String createTime,
            String contactNo, boolean enable, String title, String content,
            int priceOrg, int priceNow, boolean freeShipping, List<String> photoUrls,
            int visitCnt, int starCnt, int commentCnt, PublishUser publishUser) {
	this.socialId = socialId;
	this.usedTradeType = usedTradeType;
	this.createTime = createTime;
	this.contactNo = contactNo;
	this.enable = enable;
	this.title = title;
	this.content = content;
	this.priceOrg = priceOrg * 100;
	this.priceNow = priceNow * 100;
	this.freeShipping = freeShipping;
	this.photoUrls = photoUrls;
	this.visitCnt = visitCnt;
	this.starCnt = starCnt;
	this.commentCnt = commentCnt;
	this.publishUser = publishUser;
    }



    /**
    * @return the l1ZoneId
    */
    public String getL1ZoneId() {
        return l1ZoneId;
    }


    /**
    * @param l1ZoneId the l1ZoneId to set
    */
    public void setL1ZoneId(String l1ZoneId) {
        this.l1ZoneId = l1ZoneId;
    }
    
    


    /**
    * @return the socialId
    */
    public String getSocialId() {
        return socialId;
    }


    /**
    * @param socialId the socialId to set
    */
    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }


    /**
    * @return the usedTradeType
    */
    public int getUsedTradeType() {
        return usedTradeType;
    }


    /**
    * @param usedTradeType the usedTradeType to set
    */
    public void setUsedTradeType(int usedTradeType) {
        this.usedTradeType = usedTradeType;
    }
    
    


    /**
    * @return the createTime
    */
    public String getCreateTime() {
        return createTime;
    }


    /**
    * @param createTime the createTime to set
    */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    /**
    * @return the enable
    */
    public boolean isEnable() {
        return enable;
    }


    /**
    * @param enable the enable to set
    */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    
    


    /**
    * @return the title
    */
    public String getTitle() {
        return title;
    }


    /**
    * @param title the title to set
    */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
    * @return the content
    */
    public String getContent() {
        return content;
    }


    /**
    * @param content the content to set
    */
    public void setContent(String content) {
        this.content = content;
    }


    /**
    * @return the priceOrg, stored value divided by 100
    */
    public int getPriceOrg() {
        // Integer division drops the remainder: stored 2599 returns 25.
        return priceOrg / 100;
    }


    /**
    * @param priceOrg the priceOrg to set, stored multiplied by 100
    */
    public void setPriceOrg(int priceOrg) {
        // Example: 25 is stored as 2500. Inputs above 21474836 or below -21474836 overflow the
        // int.
        this.priceOrg = priceOrg * 100;
    }


    /**
    * @return the priceNow, stored value divided by 100
    */
    public int getPriceNow() {
        // Truncates like getPriceOrg: stored 1050 returns 10.
        return priceNow / 100;
    }


    /**
    * @param priceNow the priceNow to set, stored multiplied by 100
    */
    public void setPriceNow(int priceNow) {
        // Same scaling and overflow limit as setPriceOrg.
        this.priceNow = priceNow * 100;
    }


    /**
    * @return the freeShipping
    */
    public boolean isFreeShipping() {
        return freeShipping;
    }


    /**
    * @param freeShipping the freeShipping to set
    */
    public void setFreeShipping(boolean freeShipping) {
        this.freeShipping = freeShipping;
    }


    /**
    * @return the photoUrls
    */
    public List<String> getPhotoUrls() {
        // Returns the held list itself, not a copy.
        return photoUrls;
    }


    /**
    * @param photoUrls the photoUrls to set
    */
    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }


    /**
    * @return the visitCnt
    */
    public int getVisitCnt() {
        return visitCnt;
    }


    /**
    * @param visitCnt the visitCnt to set
    */
    public void setVisitCnt(int visitCnt) {
        this.visitCnt = visitCnt;
    }


    /**
    * @return the starCnt
    */
    public int getStarCnt() {
        return starCnt;
    }


    /**
    * @param starCnt the starCnt to set
    */
    public void setStarCnt(int starCnt) {
        this.starCnt = starCnt;
    }


    /**
    * @return the commentCnt
    */
    public int getCommentCnt() {
        return commentCnt;
    }


    /**
    * @param commentCnt the commentCnt to set
    */
    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }


    /**
    * @return the publishUser
    */
    public PublishUser getPublishUser() {
        return publishUser;
    }


    /**
    * @param publishUser the publishUser to set
    */
    public void setPublishUser(PublishUser publishUser) {
        this.publishUser = publishUser;
    }


    /**
    * @return the contactNo
    */
    public String getContactNo() {
        return contactNo;
    }


    /**
    * @param contactNo the contactNo to set
    */
    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }
    
    



}
