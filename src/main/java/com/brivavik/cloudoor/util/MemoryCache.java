/*
 * Process-wide key-value store held in one lazily created instance. Only getInstance is
 * synchronized; the HashMap operations are not.
 */
package com.brivavik.cloudoor.util;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    private static MemoryCache instance = null;

    private Map<String, Object> values = new HashMap<String, Object>();

    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public void put(String key, Object val) {
        values.put(key, val);
    }

    public void clear() {
        values.clear();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with null; contains tells the two
     * apart.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public int size() {
        return values.size();
    }
}
