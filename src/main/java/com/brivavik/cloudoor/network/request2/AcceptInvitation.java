/*
 * Accepts an invitation by its id and reports a bare success once any response arrives.
 * buildRequest posts a JSON body that BaseForm builds from a single invitationId entry.
 * handleResponse ignores the response body entirely and calls notifySuccess with null.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.BaseForm;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** 接受邀请API
 * @example
 *          <p>
 *          AcceptInvitation(String invitationId) <br>
 *          <p>
 *          请求成功后回调参数：<br>
 *          <ul>
 *          <li>non</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #AcceptInvitation
 */
public class AcceptInvitation extends ApiRequest {

    /**
     * The id is stored exactly as given, with no check, and is sent as the only entry of the JSON
     * body under the key "invitationId".
     */
    private String invitationId;

    public AcceptInvitation(String invitationId) {
        super(289);
        this.invitationId = invitationId;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        // Any response that reaches this method counts as success. The payload is never inspected,
        // so callers always receive null.
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/im/", "acceptInvitation.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url);

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("invitationId", invitationId);
        BaseForm baseForm = new BaseForm();
        try {
            request.setBody(new StringEntity(baseForm.toJSONString(requestMap), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }

}
