/*
 * Part of the backend stand-in (see BackendServer): the server's error codes, as the app's
 * util/ErrorMessages names them.
 */
package com.brivavik.cloudoor.stub.server;

public final class ErrorCode {
    public static final int BAD_PARAMS = -1;
    public static final int NOT_LOGGED_IN = -2;
    public static final int UNKNOWN = -99;
    public static final int SMS_COUNT_EXCEEDED = -20;
    public static final int SMS_TOO_FREQUENT = -21;
    public static final int VERIFY_CODE_WRONG = -30;
    public static final int VERIFY_CODE_EXPIRED = -31;
    public static final int MOBILE_REGISTERED = -40;
    public static final int PASSWORD_WEAK = -41;
    public static final int NICKNAME_TAKEN = -42;
    public static final int OLD_PASSWORD_WRONG = -51;
    public static final int LOGIN_FAILED = -71;
    public static final int USER_NOT_FOUND = -72;

    private ErrorCode() {
    }
}
