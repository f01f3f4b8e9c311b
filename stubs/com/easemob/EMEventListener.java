/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): a listener of chat events, registered with
 * EMChatManager.registerEventListener.
 */
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
