/*
 * Posts a comment on a merchant advert, optionally as a reply to another, and reports plain
 * success. buildRequest wraps the advert id, comment text and reply target in a
 * PubMerchantAdvertCommentForm and sends its JSON text as a UTF-8 body.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.PubMerchantAdvertCommentForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class AddMerchantAdvertCommentRequest extends ApiRequest {
	private String advertId;
	private String commentContent;
	private String replyToId;

	public AddMerchantAdvertCommentRequest(String advertId, String commentContent, String replyToId) {
		super(780);
		this.advertId = advertId;
		this.commentContent = commentContent;
		this.replyToId = replyToId;
	}

	@Override
	protected void handleResponse(Object data) {
		// The reply payload is ignored: whenever this handler runs, listeners get success with a
		// null result.
		notifySuccess(null);
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/merchant", "/advert/addComment.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		PubMerchantAdvertCommentForm form = new PubMerchantAdvertCommentForm(advertId, commentContent, replyToId);
		try {
			request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

}
