/*
 * Fetches the account details for the integrated IM service and returns them as one HXAccount. The
 * request carries no parameters. handleResponse maps the whole JSON response onto HXAccount with
 * Gson and reports an error if that yields null or the response is not JSON.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.bean.meta.HXAccount;
import com.brivavik.cloudoor.network.http.HttpRequest;

/** 获取集成IM的账号信息
 * @example
 *          <p>
 *          ImAccount() <br>
 *          请求成功后回调参数：
 *          <li>HXAccount IM账号实例</li>
 * @see #ImAccount
 */
public class ImAccount extends ApiRequest {

    public ImAccount() {
        super(285);
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        HXAccount account = null;
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            Gson gson = new Gson();
            // Because the whole element is mapped, a JSON null response gives a null account and
            // ends in reportError.
            account = gson.fromJson((JsonElement)rawResponse, HXAccount.class);
        }
        if (account != null) {
            notifySuccess(account);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/im/", "getAccount.do");
        return new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);
    }

}
