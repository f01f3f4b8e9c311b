/*
 * Posts a new second-hand item to the social API as JSON built by UsedTradeForm. The item carries
 * its type, text, price, quantity, negotiable flag, contact and picture list. The created
 * UsedTrade is decoded from the reply's usedTrade object and passed to listeners.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.UsedTradeForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.ApiHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 
 * <b>功能描述：</b>添加二手货物<br>
 * 
 */
public class UsedTradeRequest2 extends ApiRequest {

    /**
     * All fields are set once in the constructor and are only read when buildRequest passes them
     * to UsedTradeForm.
     */
    private int tradeType;
    private String title;
    private String description;
    private int price;
    private int quantity;
    private boolean negotiable;
    private String contact;
    /**
     * Picture references, held by reference; this class neither copies nor checks them.
     */
    private List<String> pictures;

    public UsedTradeRequest2(int tradeType, String title, String description,
            int price, int quantity, boolean negotiable, String contact,
            List<String> pictures) {
        super(ADD_USED_TRADE);
        this.tradeType = tradeType;
        this.title = title;
        this.description = description;
        this.price = price;
        this.quantity = quantity;
        this.negotiable = negotiable;
        this.contact = contact;
        this.pictures = pictures;
    }

    /**
     * A missing usedTrade key yields a null trade and reportError, so listeners get an error even
     * though the server envelope reported success.
     */
    @Override
    protected void handleResponse(Object resp) {
        UsedTrade trade = null;
        if (resp != null && resp instanceof JsonElement) {
            Gson gson = new Gson();
            trade = gson.fromJson(((JsonElement) resp).getAsJsonObject().get("usedTrade"),
                    UsedTrade.class);
        }
        if (trade != null) {
            notifySuccess(trade);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        // The path is joined directly after the trailing slash of the prefix.
        String url = buildUrl("/user/api/social/", "addUsedTrade.do");
        ApiHttpRequest apiRequest = new ApiHttpRequest(url);
        UsedTradeForm form = new UsedTradeForm(tradeType, title, description,
                price, quantity, negotiable, contact, pictures);
        try {
            apiRequest.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }
}
