/*
 * Stand-in for Umeng online config (com.umeng.onlineconfig.OnlineConfigAgent). The online
 * parameters come from settings: the system property "umeng.online.<name>" holds the value of
 * parameter <name>. A parameter that isn't set reads as an empty string, as with the real SDK.
 */
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {
    private static final String PREFIX = "umeng.online.";
    private static OnlineConfigAgent instance;

    private final Map<String, String> params = new HashMap<>();

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /**
     * Reads the parameters again from the settings.
     */
    public synchronized void updateOnlineConfig(Context context) {
        params.clear();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                params.put(name.substring(PREFIX.length()), System.getProperty(name));
            }
        }
    }

    public synchronized String getConfigParams(Context context, String name) {
        String value = System.getProperty(PREFIX + name);
        if (value == null) {
            value = params.get(name);
        }
        return value == null ? "" : value;
    }
}
