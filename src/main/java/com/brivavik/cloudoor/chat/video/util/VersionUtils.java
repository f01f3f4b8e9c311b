package com.brivavik.cloudoor.chat.video.util;

import android.os.Build;

/**
 * Which Android version the app runs on, for the video picker's image code.
 */
public class VersionUtils {

    /** Android 4.1 (API 16) or later. */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Android 3.0 (API 11) or later, where bitmaps live on the Java heap and need no counting
     * before they are recycled.
     */
    public static boolean isRecentVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
