/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which can't be had here.
 * Only what the app calls: fetching the online parameters (see OnlineConfigAgent) and reporting
 * an error, which goes to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void updateOnlineConfig(Context context) {
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "error reported", error);
    }
}
