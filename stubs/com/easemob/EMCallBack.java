/*
 * Stand-in for the Easemob chat SDK (com.easemob.*), which can't be had here: the callback of an
 * asynchronous SDK call (login, send, file download). See com.easemob.chat.ChatRelay.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
