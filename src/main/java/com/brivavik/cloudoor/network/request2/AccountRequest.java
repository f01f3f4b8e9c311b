/*
 * Base for account requests: holds an identifier for subclasses and a LoginType choosing between a
 * mobile number and a user id.
 */
package com.brivavik.cloudoor.network.request2;

/**
 * <b>功能描述：</b>账户请求<br>
 */
public abstract class AccountRequest extends ApiRequest {

    protected String identifier;

    protected AccountRequest(int type) {
        super(type);
    }

    public enum LoginType {
        /**
         * 使用手机号
         */
        MOBILE,
        /**
         * 使用用户Id
         */
        USER_ID
    }

}
