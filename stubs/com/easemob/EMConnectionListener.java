/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): told when the chat connection comes up or
 * goes down (errorCode one of EMError's).
 */
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
