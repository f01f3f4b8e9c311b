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
    public static final int UPLOAD_TYPE_INVALID = -77;
    public static final int UPLOAD_TOO_LARGE = -78;
    public static final int ALREADY_SIGNED_IN = -91;
    public static final int NO_DEFAULT_ZONE = -92;
    public static final int CAR_STILL_LENT = -100;
    public static final int USER_NOT_REGISTERED = -101;
    public static final int SEND_COUNT_EXCEEDED = -102;
    public static final int TEMP_KEY_EXISTS = -103;
    public static final int CANNOT_AUTHORIZE_SELF = -104;
    public static final int ONE_CAR_PER_ZONE = -105;
    public static final int RECEIVE_COUNT_EXCEEDED = -106;
    public static final int CAR_NOT_LENT = -107;
    public static final int CAR_LEND_SAME_HOUSEHOLD = -108;
    public static final int ZONE_NOT_OPEN = -109;
    public static final int ALREADY_FRIEND = -150;
    public static final int CANNOT_ADD_SELF_FRIEND = -151;
    public static final int PAYMENT_CHANNEL_CLOSED = -205;
    public static final int PROPERTY_FEE_UNPAID = -206;
    public static final int DUPLICATE_RIDE_INFO = -410;

    private ErrorCode() {
    }
}
