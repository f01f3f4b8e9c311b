/*
 * Stand-in for Umeng update's UmengUpdateListener (com.umeng.update).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
