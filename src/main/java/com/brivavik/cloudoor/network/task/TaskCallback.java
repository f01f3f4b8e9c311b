/*
 * Receives HttpTask results through onResult and lifecycle events through onTaskFinished. It also
 * exposes the TaskManager that TaskLauncher reads at construction to submit tasks; the remaining
 * methods are left to subclasses.
 */
package com.brivavik.cloudoor.network.task;

public abstract class TaskCallback {

    protected TaskManager manager;

    public TaskCallback(TaskManager manager) {
        this.manager = manager;
    }

    public TaskManager getManager() {
        return manager;
    }

    public abstract void onProgress(int done, int total);

    public abstract void onTaskFinished(HttpTask task);

    public abstract void onResult(Object obj, HttpTask task);

    public abstract void cancelAll();

    public abstract void onAllFinished();

}
