/*
 * Runs BaseTask instances on a thread pool and keeps each submitted or registered task in a map
 * keyed by id, so it can be found, reprioritised or cancelled. submit sets the task's manager,
 * records it, then hands it to the executor, and BaseTask.run removes it afterwards. Cancellation
 * sets the cancelled flag and drops the map entry, which stops tasks that have not yet started
 * executing. A lazily created shared instance uses the static defaults.
 */
package com.brivavik.cloudoor.network.task;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务管理分发
 */
public class TaskManager {

    private static TaskManager instance;

    /**
     * Read only when getInstance first builds the shared manager; changing these afterwards has no
     * effect on it.
     */
    public static int defaultPriority = 4;
    public static int defaultCoreSize = 2;

    LinkedBlockingQueue<Runnable> queue;
    Map<Integer, BaseTask> tasks;
    ThreadPoolExecutor executor;

    boolean shutdown;
    boolean started;

    private static int sequence = 0;

    public TaskManager(final int priority, final int coreSize) {
        this.queue = new LinkedBlockingQueue<Runnable>();
        this.tasks = new ConcurrentHashMap<Integer, BaseTask>();
        // queue is the executor's own work queue, so clearing it in shutdown or cancelAll drops
        // tasks that are waiting but not yet running.
        this.executor = new ThreadPoolExecutor(coreSize, 30, 2000,
                TimeUnit.MICROSECONDS, queue);
        // Thread.setPriority accepts only 1 to 10, so priority must lie in that range or thread
        // creation throws.
        this.executor.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // the first argument serves as the thread priority
                thread.setPriority(priority);
                return thread;
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null)
            instance = new TaskManager(defaultPriority, defaultCoreSize);
        return instance;
    }

    /**
     * A counter separate from BaseTask's id sequence. It shares sequence with reserveIds and wraps
     * at 32767 the same way.
     */
    public static synchronized int nextSequence() {
        if (sequence >= 32767)
            sequence = 0;
        sequence++;
        return sequence;
    }

    /**
     * Reserves count consecutive numbers and returns the first. With sequence 10 and count 5 it
     * returns 11 and leaves 15; with sequence 32760 and count 10 it wraps, returning 1 and leaving
     * 10. A count of 0 or less returns the current value without reserving.
     */
    public static synchronized int reserveIds(int count) {
        int startId = 0;
        if (count <= 0)
            startId = sequence;
        else {
            if (sequence + count >= 32767)
                sequence = 0;
            startId = sequence + 1;
            sequence = sequence + count;
        }
        return startId;
    }

    /**
     * The registry and queue are emptied before the executor stops, so waiting tasks never run
     * while running ones finish. Later submits are rejected and take the ERROR_REJECTED path.
     */
    public void shutdown() {
        shutdown = true;
        if (executor != null) {
            try {
                this.tasks.clear();
                this.queue.clear();
                executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The task is recorded before execute so it can be cancelled while still queued. If the
     * executor refuses it, the failure is reported on the caller's thread: an HttpTask through
     * onFailure, any other task through its listener.
     */
    public void submit(BaseTask task) {
        if (task == null)
            return;
        task.setManager(this);
        Integer key = task.getId();
        tasks.put(key, task);
        try {
            executor.execute(task);
        } catch (RejectedExecutionException ree) {
            ree.printStackTrace();
            // 默认回调失败
            if (task instanceof HttpTask)
                ((HttpTask) task).onFailure(
                        ErrorCodes.ERROR_REJECTED,
                        null);
            else
                task.notifyError(ErrorCodes.ERROR_REJECTED,
                        null);
        }
    }


    /**
     * Called from BaseTask.run after each run; HttpTask calls it only when execute throws.
     */
    public void remove(BaseTask task) {
        Integer key = task.getId();
        tasks.remove(key);
    }

    /**
     * Records the task and sets its manager without running it, leaving it reachable for lookup
     * and cancellation.
     */
    public void register(BaseTask task) {
        if (task == null)
            return;
        Integer key = task.getId();
        task.setManager(this);
        tasks.put(key, task);
    }

    public void updatePriority(int taskId, int priority) {
        BaseTask task = tasks.get(taskId);
        if (task != null)
            task.setPriority(priority);
    }

    public BaseTask getTask(Integer id) {
        return tasks.get(id);
    }

    /**
     * Matches every registered task with that group, so group 0 reaches all tasks never given a
     * group.
     */
    public void updateGroupPriority(int group, int priority) {
        Iterator<Entry<Integer, BaseTask>> it = tasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, BaseTask> e = it.next();
            BaseTask task = e.getValue();
            if (task != null) {
                if (task.getGroup() == group)
                    task.setPriority(priority);
            }
        }
    }

    /**
     * Groups of 0 or below are ignored, so ungrouped tasks cannot be cancelled in bulk here.
     * Matching tasks are cancelled during the scan and their keys removed afterwards.
     */
    public void cancelGroup(int group) {
        if (group > 0) {
            List<Integer> keys = new LinkedList<Integer>();
            Iterator<Entry<Integer, BaseTask>> it = tasks.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, BaseTask> e = it.next();
                BaseTask task = e.getValue();
                if (task != null) {
                    if (task.getGroup() == group) {
                        task.cancel();
                        keys.add(e.getKey());
                    }
                }
            }
            if (keys.size() > 0) {
                Iterator<Integer> kit = keys.iterator();
                while (kit.hasNext()) {
                    Integer key = kit.next();
                    tasks.remove(key);
                }
            }
        }
    }

    /**
     * Ids from BaseTask start at 1, so 0 or less is ignored. A task already inside execute keeps
     * running; the flag only stops tasks that have not started and deliveries whose HttpTask is
     * cancelled.
     */
    public void cancelTask(int taskId) {
        if (taskId > 0) {
            Integer key = taskId;
            BaseTask task = tasks.remove(key);
            if (task != null)
                task.cancel();
        }
    }

    /**
     * Each HttpTask here reports onTaskFinished to its callback as part of cancel.
     */
    public void cancelAll() {
        queue.clear();
        Iterator<Entry<Integer, BaseTask>> it = tasks.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, BaseTask> e = it.next();
            BaseTask task = e.getValue();
            if (task != null)
                task.cancel();
        }
        tasks.clear();
    }
}
