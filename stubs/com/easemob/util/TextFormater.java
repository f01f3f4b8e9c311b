/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): a byte count as a short text.
 */
package com.easemob.util;

import java.text.DecimalFormat;

public class TextFormater {

    /** 512 -> "512B", 2048 -> "2.00KB", 5 * 1024 * 1024 -> "5.00MB". */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024f / 1024f) + "MB";
        }
        return format.format(size / 1024f / 1024f / 1024f) + "GB";
    }
}
