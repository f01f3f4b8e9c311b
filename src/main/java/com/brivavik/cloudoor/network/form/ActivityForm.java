/*
 * Packs the five activity values into a nested object, so BaseForm.toJSONString writes them under
 * one "activity" key, e.g. {"activity":{"activityType":1,"title":"..."}}.
 */
package com.brivavik.cloudoor.network.form;

public class ActivityForm extends BaseForm {
	
	private Activity activity;
	
	/**
	 * Gson takes the JSON keys from these field names, so renaming a field changes what is sent.
	 */
	class Activity {
		
		private int activityType;
		private String effectTime;
		private String title;
		private String content;
		private String location;
		
		public Activity(int activityType, String effectTime, String title,
				String content, String location) {
			super();
			this.activityType = activityType;
			this.effectTime = effectTime;
			this.title = title;
			this.content = content;
			this.location = location;
		}
		
	}

	public ActivityForm(int activityType, String effectTime, String title,
			String content, String location){
		activity = new Activity(activityType, effectTime, title, content, location);
	}
}
