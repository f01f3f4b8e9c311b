package com.brivavik.cloudoor.network.form;

/**
 * Body of advert/addComment.do: the advert, the comment's text and the comment it answers.
 */
public class PubMerchantAdvertCommentForm extends BaseForm {

	public String advertId;
	public String commentContent;
	public String replyToId;

	public PubMerchantAdvertCommentForm(String advertId, String commentContent, String replyToId) {
		this.advertId = advertId;
		this.commentContent = commentContent;
		this.replyToId = replyToId;
	}

}
