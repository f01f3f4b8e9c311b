/*
 * Shared result codes. HTTP_OK matches the HTTP success status. The negative values mark local
 * failures, such as a rejected submission (ERROR_REJECTED from TaskManager.submit) or a callback
 * that threw (ERROR_UNKNOWN from DeliveryTask), and cannot collide with HTTP status codes.
 */
package com.brivavik.cloudoor.network.task;

public interface ErrorCodes {

    /**
     * http_ok
     */
    public static final int HTTP_OK = 200;

    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOWN = -57345;

    /**
     * 提交任务被拒绝
     */
    public static final int ERROR_REJECTED = -57346;

    /**
     * 提交任务被取消
     */
    public static final int ERROR_CANCELLED = -57347;

    /**
     * 网络连接出错
     */
    public static final int ERROR_NETWORK = -57348;

    /**
     * 解析错误
     */
    public static final int ERROR_PARSE = -57600;

    /**
     * 服务器错误
     */
    public static final int ERROR_SERVER = -57601;

}
