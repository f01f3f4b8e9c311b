/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the SDK's entry point. init starts it for
 * the app; setAppInited tells it the app's listeners are in place, so the messages that arrived
 * while the user was signed out can be handed over (EventOfflineMessage).
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        EMChatManager.getInstance().init(context.getApplicationContext());
    }

    public void setAppInited() {
        EMChatManager.getInstance().onAppInited();
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
