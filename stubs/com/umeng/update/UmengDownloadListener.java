/*
 * Stand-in for Umeng update's UmengDownloadListener (com.umeng.update).
 */
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
