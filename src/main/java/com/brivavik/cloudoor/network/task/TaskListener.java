/*
 * Receives task outcomes: BaseTask calls onSuccess with type and id, and onError with code, type
 * and id.
 */
package com.brivavik.cloudoor.network.task;

/**
 * 任务监听
 */
public interface TaskListener {

    public void onSuccess(int code, int type, Object payload);

    public void onError(int code, int statusCode, int type, Object payload);

}
