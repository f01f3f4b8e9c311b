package com.brivavik.cloudoor.network.request2;

import com.b.a.f_2;
import com.b.a.l;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Fetches one used-trade post by social id. The id is the only parameter sent.
 */
public class UsedTradeRequest extends ApiRequest{

    private String socialId;

    public UsedTradeRequest(String socialId){
        super(313);
        this.socialId = socialId;
    }

    @Override
    protected void handleResponse(Object result) {
        if (result != null && result instanceof l) {
            l rootNode = (l) result;
            f_2 converter = new f_2();
            // The post sits under the "usedTrade" field of the root object. The mapped value is
            // passed on without the null check that several other requests make before notifying.
            l node = rootNode.t().c("usedTrade");
            notifySuccess((converter.a(node, UsedTrade.class)));
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "getUsedTrade.do");
        com.brivavik.cloudoor.network.request.ApiRequest request = new com.brivavik.cloudoor.network.request.ApiRequest(url);

        Map<String, String> param = new HashMap<>();
        param.put("socialId", socialId);

        BaseForm form = new BaseForm();
        try {
            request.setBody(new StringEntity(form.toJSONString(param), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }
}
