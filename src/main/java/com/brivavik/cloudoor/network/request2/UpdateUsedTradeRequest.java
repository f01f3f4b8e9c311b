/*
 * Updates a second-hand trade listing by posting every field as JSON, then reads the updated
 * UsedTrade back from the reply. The constructor takes the full listing, so each call resends all
 * fields rather than only the changed ones. Success carries the parsed object, and a reply without
 * a "usedTrade" member ends in reportError.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.UsedTradeForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class UpdateUsedTradeRequest extends ApiRequest {
    private String tradeId;
    private boolean onSale;
    private String title;
    private String description;
    /**
     * price and quantity are ints, so unlike the String fields they can never be null and are
     * always given to the form.
     */
    private int price;
    private int quantity;
    private boolean negotiable;
    private String contact;
    private List<String> imageUrls;

    public UpdateUsedTradeRequest(String tradeId, boolean onSale, String title, String description,
                                  int price, int quantity, boolean negotiable, String contact, List<String> imageUrls) {
        super(311);
        this.tradeId = tradeId;
        this.onSale = onSale;
        this.title = title;
        this.description = description;
        this.price = price;
        this.quantity = quantity;
        this.negotiable = negotiable;
        this.contact = contact;
        this.imageUrls = imageUrls;
    }

    @Override
    protected void handleResponse(Object respObj) {
        UsedTrade usedTrade = null;
        // Only an JsonElement response is parsed. Anything else leaves usedTrade null and ends in an error.
        if (respObj != null && respObj instanceof JsonElement) {
            JsonElement jsonObject = (JsonElement) respObj;
            // When the reply has no "usedTrade" member, get returns null and Gson's fromJson turns
            // a null element into null, so the branch below reports an error.
            usedTrade = new Gson().fromJson(jsonObject.getAsJsonObject().get("usedTrade"), UsedTrade.class);
        }
        if (usedTrade != null) {
            notifySuccess(usedTrade);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url  = buildUrl("/user/api/social/", "updateUsedTrade.do");
        PostRequest request = new PostRequest(url);
        // The argument order must match the UsedTradeForm constructor, which takes the same nine
        // values in the order of this class's fields.
        UsedTradeForm form = new UsedTradeForm(tradeId, onSale, title, description, price, quantity, negotiable, contact, imageUrls);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
