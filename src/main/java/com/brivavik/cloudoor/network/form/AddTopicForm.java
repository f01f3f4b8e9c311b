/*
 * Wraps a topic's text and photo URL list in a nested object that serializes as
 * {"topic":{"content":...,"photoUrls":[...]}}.
 */
package com.brivavik.cloudoor.network.form;

import java.util.List;

public class AddTopicForm extends BaseForm {

	public Topic topic;
	
	class Topic {
		
		public String content;
		/**
		 * Holds the caller's list itself, so later changes to that list show up in the JSON.
		 */
		public List<String> photoUrls;
		
		public Topic(String content, List<String> photoUrls) {
			super();
			this.content = content;
			this.photoUrls = photoUrls;
		}
		
	}

	public AddTopicForm(String content, List<String> photoUrls) {
		topic = new Topic(content, photoUrls);
	}
}
