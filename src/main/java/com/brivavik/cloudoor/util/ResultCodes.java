package com.brivavik.cloudoor.util;

/**
 * The texts of result codes, as ErrorMessages holds them.
 */
public class ResultCodes {

    private ResultCodes() {
    }

    public static String getMessage(int code) {
        return ErrorMessages.getErrorMessage(code);
    }
}
