/*
 * Serializes as {"goodId":...,"on":...} from public fields that callers can also change directly.
 */
package com.brivavik.cloudoor.network.form;

public class StarGoodForm extends BaseForm {
	
	public String goodId;
	public boolean on;

	public StarGoodForm(String goodId, boolean on) {
		super();
		this.goodId = goodId;
		this.on = on;
	}


}
