/*
 * Base for queued work items. Each gets a cyclic id, a priority, a group and a creation time.
 * run() calls the subclass's execute() unless the task is cancelled, then unregisters the task
 * from its TaskManager. Outcomes reach a weakly held TaskListener through notifySuccess and
 * notifyError.
 */
package com.brivavik.cloudoor.network.task;

import java.lang.ref.WeakReference;

public abstract class BaseTask implements Comparable, Runnable {

    /**
     * Shared by all BaseTask instances and advanced only inside the synchronized nextId, so ids
     * stay distinct within one cycle.
     */
    static int sequence = 0;

    int type;
    private int id;
    int priority;
    int group;
    long createdAt;
    private boolean cancelled;

    TaskManager manager;
    WeakReference<TaskListener> listener;

    /**
     * Returns 1 to 32767 and then wraps: when sequence is 32767 it is reset to 0 and the next id
     * is 1, so ids repeat after 32767 tasks.
     */
    private static synchronized int nextId() {
        if (sequence >= 32767)
            sequence = 0;
        sequence++;
        return sequence;
    }

    protected BaseTask(int type) {
        this.createdAt = System.currentTimeMillis();
        this.type = type;
        this.id = nextId();
        this.priority = TaskFlags.PRIORITY_LOW;
    }

    public TaskManager getManager() {
        return manager;
    }

    public void setManager(TaskManager manager) {
        this.manager = manager;
    }

    public void removeFromManager() {
        if (manager != null)
            manager.remove(this);
    }

    public TaskListener getListener() {
        return (listener != null ? listener.get() : null);
    }

    public void setListener(TaskListener listener) {
        // The listener is held weakly. Once nothing else references it, it can be collected, and
        // notifySuccess and notifyError then silently do nothing.
        this.listener = new WeakReference<TaskListener>(listener);
    }


    public int getPriority() {
        return priority;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }


    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getId() {
        return id;
    }

    public int getType2() {
        return type;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        try {
            if (!isCancelled())
                execute();
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            onException(0, e);
        }
        // This runs even after an exception, so manager must be set before the task runs; submit
        // and register set it.
        manager.remove(this);
    }

    public abstract void execute();


    public void onException(int msgId, Exception e) {

    }

    public void notifySuccess(Object payload) {
        TaskListener l = getListener();
        if (l != null)
            l.onSuccess(type, id, payload);
    }

    public void notifyError(int code, Object payload) {
        TaskListener l = getListener();
        if (l != null)
            l.onError(code, type, id, payload);
    }

    /**
     * Higher priority sorts first and ties go to the older task. Only the low 8 bits count, so
     * 256|3 and 3 compare equal, while 4 against 2 gives -1.
     */
    public int comparePriority(BaseTask to) {
        int r = -1;
        int p1 = priority & 0xFF;
        int p2 = to.priority & 0xFF;
        if (p1 > p2)
            r = -1;
        else if (p1 < p2)
            r = 1;
        else {
            if (this.createdAt < to.createdAt)
                r = -1;
            else if (this.createdAt > to.createdAt)
                r = 1;
            else
                r = 0;
        }
        return r;
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((BaseTask) another);
    }

}
