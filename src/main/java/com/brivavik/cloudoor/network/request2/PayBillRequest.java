/*
 * Asks the server to pay a bill with a given payment method and passes back the charge details it
 * returns. buildRequest sends the bill id and method through PayBillForm as a UTF-8 JSON body.
 * handleResponse does not map "charge" to a class; it hands the member on as a String.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.form.PayBillForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class PayBillRequest extends ApiRequest {
	private String billId;
	private String payMethod;

	public PayBillRequest(String billId, String payMethod) {
		super(1032);
		this.billId = billId;
		this.payMethod = payMethod;
	}

	@Override
	public HttpRequest buildRequest() {
		String url = buildUrl("/user/api/merchant", "/good/payBill.do");
		com.brivavik.cloudoor.network.request.ApiHttpRequest request = new com.brivavik.cloudoor.network.request.ApiHttpRequest(url);

		PayBillForm form = new PayBillForm(billId, payMethod);
		try {
			request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	protected void handleResponse(Object data) {
		String charge = null;
		if (data != null && data instanceof JsonElement) {
			JsonElement jsonElement = (JsonElement) data;
			Gson gson = new Gson();
			// The charge object is passed on as its raw JSON text.
			JsonElement chargeElement = jsonElement.getAsJsonObject().get("charge");
			// When the key is present with a null value, get returns a JsonNull, not null. Without
			// the isJsonNull check, the text "null" would be delivered as a charge.
			if (chargeElement != null && !chargeElement.isJsonNull()) {
				charge = chargeElement.toString();
			}
		}
		// A null or non-JSON payload, or a missing or null charge, leads to
		// reportError here.
		if (charge != null) {
			notifySuccess(charge);
		} else {
			reportError();
		}
	}

}
