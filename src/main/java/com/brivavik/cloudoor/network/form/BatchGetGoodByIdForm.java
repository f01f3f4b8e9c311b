/*
 * Serializes as {"goodIds":[...]} and holds the caller's list by reference.
 */
package com.brivavik.cloudoor.network.form;

import java.util.List;

public class BatchGetGoodByIdForm extends BaseForm {
	
	public List<String> goodIds;

	public BatchGetGoodByIdForm(List<String> goodIds) {
		this.goodIds = goodIds;
	}
}
