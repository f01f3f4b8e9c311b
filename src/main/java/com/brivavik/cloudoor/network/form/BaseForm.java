package com.brivavik.cloudoor.network.form;

import com.b.a.f_2;

import java.util.Map;

/**
 * Subclasses inherit toJSONString(). The Map overload ignores this form's fields and uses only the
 * map.
 */
public class BaseForm {

	public String toJSONString() {
        return new f_2().b(this);
    }

	public String toJSONString(Map<String, String> map) {
		return new f_2().b(map);
	}
}
