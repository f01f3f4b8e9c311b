/*
 * Holds the priority scale from 0 to 4 used by BaseTask, plus the accessors a prioritised object
 * offers; higher numbers sort first in BaseTask's ordering.
 */
package com.brivavik.cloudoor.network.task;

/**
 * 任务管理标识
 */
public interface TaskFlags {
    /**
     * 优先级：最低
     */
    public static final int PRIORITY_LOWEST = 0;

    /**
     * 优先级：低
     */
    public static final int PRIORITY_LOW = 1;

    /**
     * 优先级：普通
     */
    public static final int PRIORITY_NORMAL = 2;

    /**
     * 优先级：高
     */
    public static final int PRIORITY_HIGH = 3;

    /**
     * 优先级：最高
     */
    public static final int PRIORITY_HIGHEST = 4;

    /**
     * 256 is the first value above the low byte that BaseTask.comparePriority reads, so bits from
     * here upward never change ordering.
     */
    public static final int FLAG_BASE = 256;

    /**
     * 获取任务优先级
     */
    public int getPriority();

    /**
     * set 优先级
     */
    public void setPriority(int priority);

    /*
     * 任务运行状态
     * */
    public int getStatus();
}
