/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the SDK's log, onto android.util.Log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
