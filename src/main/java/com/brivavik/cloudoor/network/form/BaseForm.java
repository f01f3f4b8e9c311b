/*
 * Turns a form subclass's own fields, or a given map while ignoring those fields, into JSON with a
 * default Gson instance.
 */
package com.brivavik.cloudoor.network.form;

import com.google.gson.Gson;

import java.util.Map;

public class BaseForm {

	public String toJSONString() {
        return new Gson().toJson(this);
    }

	public String toJSONString(Map<String, ?> map) {
		return new Gson().toJson(map);
	}
}
