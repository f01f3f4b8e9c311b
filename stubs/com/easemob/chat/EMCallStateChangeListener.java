/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): told of every change of the current
 * voice/video call's state. Calls are a plain stand-in: states travel through ChatRelay, no media.
 */
package com.easemob.chat;

public interface EMCallStateChangeListener {

    enum CallState {
        CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED
    }

    enum CallError {
        ERROR_NONE, REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE
    }

    void onCallStateChanged(CallState state, CallError error);
}
