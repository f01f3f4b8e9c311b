/*
 * Submits tasks to the manager of a given TaskCallback, attaching that callback to each HttpTask,
 * and cancels tasks by id.
 */
package com.brivavik.cloudoor.network.task;

public abstract class TaskLauncher {

    protected TaskCallback callback;
    protected TaskManager manager;

    public TaskLauncher(TaskCallback callback) {
        this.callback = callback;
        this.manager = callback.getManager();
    }


    /**
     * Returns the task's id, or -1 for null. With no manager the id is still returned, though
     * nothing is queued.
     */
    protected int dispatch(BaseTask task) {
        int id = -1;
        if (task != null) {
            id = task.getId();
            if (task instanceof HttpTask)
                ((HttpTask) task).setCallback(callback);
            if (manager != null)
                manager.submit(task);
        }
        return id;
    }

    /**
     * 根据id取消
     */
    public void cancelById(int taskId) {
        if (manager != null)
            manager.cancelTask(taskId);
    }
}
