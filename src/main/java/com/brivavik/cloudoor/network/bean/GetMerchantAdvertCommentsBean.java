/*
 * Result holder for a fetched list of advert comments; with no constructor setting it, the list
 * stays null until setComments is called.
 */
package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.MerchantAdvertComment;

import java.util.List;

/**
 * 获取广告评论列表
 */
public class GetMerchantAdvertCommentsBean {

	/** 广告评论列表 */
	private List<MerchantAdvertComment> comments;

	public List<MerchantAdvertComment> getComments() {
		return comments;
	}

	public void setComments(List<MerchantAdvertComment> comments) {
		this.comments = comments;
	}

}
