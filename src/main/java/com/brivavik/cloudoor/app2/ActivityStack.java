/*
 * Keeps one lazily created, process-wide registry of activities in push order. It also holds
 * optional string names bound to those activities, so an activity can be looked up by name.
 * finishAll closes every tracked activity, newest first, and forgets all names.
 */
package com.brivavik.cloudoor.app2;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;

    private Stack<Activity> activityStack;

    private Map<Activity, String> activityNames;

    private ActivityStack() {
        activityStack = new Stack<>();
        activityNames = new HashMap<>();
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance; no
     * other method takes a lock.
     */
    public synchronized static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activityNames.remove(activity);
        }
    }

    public void pushActivity(Activity activity) {
        if (activity != null) {
            activityStack.push(activity);
        }
    }

    /**
     * 将名字与指定的Activity绑定，存在返回true，不存在则忽略，返回false
     */
    public boolean bindActivity(Activity activity, String name) {
        // A name attaches only to an activity already pushed; binding the same activity again
        // overwrites its earlier name.
        if (activityStack.contains(activity)) {
            activityNames.put(activity, name);
            return true;
        }
        return false;
    }

    /**
     * 根据Activity的名字找打对应的一个Activity
     */
    public Activity findActivity(String activityName) {
        // This is a linear scan of a HashMap, so when several activities share a name, which one
        // is returned depends on hash iteration order.
        for (Map.Entry<Activity, String> entry : activityNames.entrySet()) {
            if (entry.getValue().equals(activityName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void finishAll() {
        // Popping is LIFO, so the most recently pushed activity is finished first.
        while (activityStack.size() > 0) {
            Activity activity = activityStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
        activityNames.clear();
    }
}
