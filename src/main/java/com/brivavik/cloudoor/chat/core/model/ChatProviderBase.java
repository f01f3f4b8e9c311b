/*
 * Supplies the disabled-user list from a private SharedPreferences file and leaves the other
 * ChatSettings values to subclasses.
 */
package com.brivavik.cloudoor.chat.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's chat settings, kept in the app's preferences; the app's provider extends it.
 */
public abstract class ChatProviderBase implements ChatSettings {

    private static final String PREFS_NAME = "chat_settings";
    private static final String KEY_DISABLED_USERS = "disabled_users";

    protected Context context;

    public ChatProviderBase(Context context) {
        this.context = context;
    }

    @Override
    public List<String> getDisabledUsers() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns a fresh list copy on each call, which is empty when no set was saved.
        return new ArrayList<String>(prefs.getStringSet(KEY_DISABLED_USERS, new HashSet<String>()));
    }
}
