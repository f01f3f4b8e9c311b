/*
 * Nests a social id, comment text and reply-target user id under a "comment" key when serialized
 * through BaseForm.
 */
package com.brivavik.cloudoor.network.form;

public class CommentForm extends BaseForm {
	
	private Comment comment;
	
	class Comment {
		
		private String socialId;
		private String content;
		/**
		 * When null, this field is left out of the JSON, because default Gson drops null fields.
		 */
		private String replyUserId;
		
		public Comment(String socialId, String content, String replyUserId) {
			super();
			this.socialId = socialId;
			this.content = content;
			this.replyUserId = replyUserId;
		}
		
	}

	public CommentForm(String socialId, String content, String replyUserId){
		comment = new Comment(socialId, content, replyUserId);
	}
}
