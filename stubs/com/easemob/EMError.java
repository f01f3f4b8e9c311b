/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): error codes the stand-in reports to
 * EMCallBack.onError and EMConnectionListener.onDisconnected.
 */
package com.easemob;

public final class EMError {

    /** Login with an unknown account or a wrong password. */
    public static final int INVALID_PASSWORD_USERNAME = -1005;
    /** The call needs the chat connection and there is none. */
    public static final int NOT_CONNECTED = -1001;
    /** The account was removed on the server. */
    public static final int USER_REMOVED = -1023;
    /** The same account signed in on another device. */
    public static final int CONNECTION_CONFLICT = -1014;

    private EMError() {
    }
}
