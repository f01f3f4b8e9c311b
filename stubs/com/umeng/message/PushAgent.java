/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent), which can't be had here. There is no
 * push service; the tags the app gives this device are kept for the process.
 */
package com.umeng.message;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public static class TagManager {
        private final Set<String> tags = new LinkedHashSet<>();

        public synchronized void add(String... newTags) throws Exception {
            tags.addAll(Arrays.asList(newTags));
        }
    }
}
