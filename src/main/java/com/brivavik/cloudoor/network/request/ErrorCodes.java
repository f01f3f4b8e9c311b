/*
 * Integer result codes shared under BaseErrorCodes. SUCCESS is the only positive value; every
 * other constant is negative, and no two share a value.
 */
package com.brivavik.cloudoor.network.request;

import com.brivavik.cloudoor.network.core.BaseErrorCodes;

public class ErrorCodes implements BaseErrorCodes {
    public static final int SUCCESS = 1;

    public static final int FAILURE = -1;

    public static final int CANCELLED = -2;

    public static final int UNKNOWN_ERROR = -99;

    public static final int SERVER_ERROR = -51;

    public static final int INVALID_PARAM = -20;

    public static final int INVALID_STATE = -21;

    public static final int AUTH_EXPIRED = -30;

    public static final int AUTH_REQUIRED = -31;

    public static final int NOT_FOUND = -40;

    public static final int CONFLICT = -41;

    public static final int FORBIDDEN = -42;

    public static final int TIMEOUT = -72;

    public static final int RATE_LIMITED = -71;

    public static final int BAD_REQUEST = -77;

    public static final int PAYLOAD_TOO_LARGE = -78;

    public static final int DEVICE_ERROR = -100;

    public static final int DEVICE_BUSY = -101;

    /**
     * The far outlier of the set; the other codes lie between -1 and -410.
     */
    public static final int NETWORK_UNAVAILABLE = -10001;

    /**
     * The lettered codes are not in numeric order: A is -104, E is -102 and O is -92. Look them up
     * by value, not by letter.
     */
    public static final int ERROR_CODE_A = -104;

    public static final int ERROR_CODE_B = -105;

    public static final int ERROR_CODE_C = -108;

    public static final int ERROR_CODE_D = -109;

    public static final int ERROR_CODE_E = -102;

    public static final int ERROR_CODE_F = -103;

    public static final int ERROR_CODE_G = -106;

    public static final int ERROR_CODE_H = -107;

    public static final int ERROR_CODE_I = -91;

    public static final int ERROR_CODE_J = -150;

    public static final int ERROR_CODE_K = -151;

    public static final int ERROR_CODE_L = -205;

    public static final int ERROR_CODE_M = -206;

    public static final int ERROR_CODE_N = -410;

    public static final int ERROR_CODE_O = -92;
}
