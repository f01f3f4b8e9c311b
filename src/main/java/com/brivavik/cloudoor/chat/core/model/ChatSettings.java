package com.brivavik.cloudoor.chat.core.model;

import java.util.List;

/**
 * What the chat helper asks of the app: how the chat SDK is to run and whose messages raise no
 * notification.
 */
public interface ChatSettings {

    /** Whether friends are kept as the chat roster. */
    boolean getUseRoster();

    /** Whether the chat SDK logs in debug mode. */
    boolean isDebugMode();

    /** The name of the app's main process, the one the chat helper starts in. */
    String getAppProcessName();

    /** The users whose messages raise no notification. */
    List<String> getDisabledUsers();
}
