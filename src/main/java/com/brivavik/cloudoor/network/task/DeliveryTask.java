/*
 * Carries one HttpTask outcome (state, code and result object) and, when run at the highest
 * priority, hands it to that task's onSuccess or onFailure. prepare() runs first as a hook, and an
 * InputStream result is closed once delivery ends.
 */
package com.brivavik.cloudoor.network.task;

import com.brivavik.cloudoor.network.http.CharArrayPool;

import java.io.IOException;
import java.io.InputStream;

public class DeliveryTask extends BaseTask {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_FAILURE = 1;

    private static CharArrayPool bufferPool = new CharArrayPool(4096);

    HttpTask task;
    Object result;
    int state;
    int code;

    public DeliveryTask(HttpTask task, int state, int code, Object result) {
        // The state constant is passed as the BaseTask type, so any listener notification from a
        // delivery reports type -1.
        super(STATE_UNKNOWN);
        setPriority(TaskFlags.PRIORITY_HIGHEST);
        this.task = task;
        this.result = result;
        this.state = state;
        this.code = code;
    }

    protected static CharArrayPool getBufferPool() {
        return bufferPool;
    }

    protected int getCode() {
        return code;
    }


    public boolean isSuccess() {
        return (state == STATE_SUCCESS);
    }

    protected void update(int state, int code) {
        // Only the lowest bit is kept, so any value maps to success (0) or failure (1): 2 gives 0,
        // while -1 and 3 give 1.
        this.state = (state & 1);
        this.code = code;
    }

    protected void setResult(Object result) {
        replaceResult(result, true);
    }

    /**
     * With autoClose true, an existing InputStream result is closed first and close errors are
     * ignored. With false, the old object is replaced without closing, leaving it to whoever still
     * holds it.
     */
    protected void replaceResult(Object result, boolean autoClose) {
        if (autoClose) {
            if (this.result != null && this.result instanceof InputStream) {
                try {
                    ((InputStream) this.result).close();
                } catch (IOException ie) {

                }
            }
            this.result = null;
        }
        this.result = result;
    }


    protected Object getResult() {
        return result;
    }

    public void prepare() {
    }

    @Override
    public final void execute() {
        prepare();
        // Checks the originating HttpTask, not this delivery, so cancelling the request suppresses
        // both callbacks.
        if (!task.isCancelled()) {
            try {
                if (state == STATE_SUCCESS)
                    task.onSuccess(result);
                else
                    task.onFailure(code, result);
            } catch (Exception e) {
                e.printStackTrace();
                // A callback that throws is reported once more through onFailure with
                // ERROR_UNKNOWN and the same result. An exception from that second call propagates
                // to BaseTask.run.
                task.onFailure(ErrorCodes.ERROR_UNKNOWN, result);
            }
        }
        // Closes an InputStream result after the callbacks, so callbacks must finish reading it
        // before they return.
        setResult(null);
    }

    @Override
    public void onException(int msgId, Exception e) {
    }

}
