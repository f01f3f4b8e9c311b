/*
 * Serializes the given BillItem list under a "billItems" key, with each item's fields written by
 * Gson reflection.
 */
package com.brivavik.cloudoor.network.form;

import com.brivavik.cloudoor.network.bean.meta.BillItem;

import java.util.List;

public class NewBillForm extends BaseForm {
	
	public List<BillItem> billItems;

	public NewBillForm(List<BillItem> billItems) {
		super();
		this.billItems = billItems;
	}
	
}
