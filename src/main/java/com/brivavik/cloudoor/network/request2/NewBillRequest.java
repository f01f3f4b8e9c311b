/*
 * Creates a bill from a list of BillItem entries and returns the Bill the server made.
 * buildRequest hands the list to NewBillForm to build the JSON body. handleResponse maps the
 * object found under the "bill" key.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.form.NewBillForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class NewBillRequest extends ApiRequest {
	private List<BillItem> billItems;

	/**
	 * The list is kept by reference and only read when buildRequest runs, so changes made to it
	 * before then are sent.
	 */
	public NewBillRequest(List<BillItem> billItems) {
		super(332);
		this.billItems = billItems;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/merchant", "/good/newBill.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		NewBillForm form = new NewBillForm(billItems);
		try {
			request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	protected void handleResponse(Object data) {
		Bill bill = null;
		if (data != null && data instanceof JsonElement) {
			JsonElement jsonElement = (JsonElement) data;
			Gson gson = new Gson();
			// A missing "bill" key or a JSON null under it both end in reportError.
			bill = gson.fromJson(jsonElement.getAsJsonObject().get("bill"), Bill.class);
		}
		if (bill != null) {
			notifySuccess(bill);
		} else {
			reportError();
		}
	}
}
