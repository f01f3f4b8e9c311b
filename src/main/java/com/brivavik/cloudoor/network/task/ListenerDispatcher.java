/*
 * A TaskListener that moves success and error notifications from worker threads onto the Handler's
 * thread and fans each one out to every registered ResponseListener. Listeners are held as
 * WeakHashMap keys, so they drop out once collected without explicit removal. Each notification
 * becomes a Message carrying a MessagePayload. On the handler thread, the listener set is copied
 * under the object lock and each listener is called in turn, and an exception from one does not
 * stop the rest.
 */
package com.brivavik.cloudoor.network.task;

import android.os.Handler;
import android.os.Message;

import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.ErrorMessages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class ListenerDispatcher implements TaskListener {

    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = 2;

    WeakHashMap<ResponseListener, Void> listeners;
    Handler handler;

    public ListenerDispatcher() {
        this.listeners = new WeakHashMap<ResponseListener, Void>();
        // Handler() binds to the Looper of the constructing thread, so the dispatcher must be
        // created on a thread that has one, and callbacks run there.
        this.handler = new MainThreadHandler();
    }

    /**
     * BaseTask.notifySuccess passes the task type and id here, so they travel as arg1 and arg2 and
     * reach dispatchResult in that order.
     */
    @Override
    public void onSuccess(int code, int type, Object payload) {
        MessagePayload p = new MessagePayload("", payload);
        handler.obtainMessage(MSG_SUCCESS, code, type, p).sendToTarget();
    }

    /**
     * Only the text looked up from the first argument is sent; the payload is not forwarded. From
     * BaseTask.notifyError, the next two arguments are the task type and id.
     */
    @Override
    public void onError(int statusCode, int errorCode, int type, Object payload) {
        String errorMsg = ErrorMessages.getErrorMessage(statusCode);
        MessagePayload p = new MessagePayload(errorMsg, null);
        handler.obtainMessage(MSG_ERROR, errorCode, type, p).sendToTarget();
    }

    private void dispatchSuccess(int code, int type, Object payload) {
        Set<ResponseListener> ls = listeners.keySet();
        List<ResponseListener> ll = new LinkedList<ResponseListener>();
        // Iterates a snapshot, so listeners added or removed during a callback do not disturb this
        // pass.
        synchronized (this) {
            ll.addAll(ls);
        }
        if (ll.size() > 0) {
            Iterator<ResponseListener> it = ll.iterator();
            while (it.hasNext()) {
                ResponseListener l = it.next();
                try {
                    l.dispatchResult(code, type, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchError(int code, int type, String errorMsg) {
        Set<ResponseListener> ls = listeners.keySet();
        List<ResponseListener> ll = new LinkedList<ResponseListener>();
        synchronized (this) {
            ll.addAll(ls);
        }
        if (ll.size() > 0) {
            Iterator<ResponseListener> it = ll.iterator();
            while (it.hasNext()) {
                ResponseListener l = it.next();
                try {
                    l.dispatchStringResult(code, type, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public synchronized void addListener(ResponseListener listener) {
        // The map serves as a weak set: the value is always null and a repeated add leaves a
        // single entry.
        if (listener != null)
            listeners.put(listener, null);
    }

    public synchronized void removeListener(ResponseListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    public synchronized void clearListeners() {
        if (listeners != null)
            listeners.clear();
    }


    static class MessagePayload {
        public String tag = "";
        public Object payload = null;

        public MessagePayload(String tag, Object payload) {
            this.tag = tag;
            this.payload = payload;
        }
    }


    private class MainThreadHandler extends Handler {

        /**
         * A bad message, such as an obj that is not a MessagePayload, is caught and printed so the
         * handler keeps running.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        dispatchSuccess(msg.arg1, msg.arg2, ((MessagePayload) msg.obj).payload);
                        break;
                    case MSG_ERROR:
                        dispatchError(msg.arg1, msg.arg2, ((MessagePayload) msg.obj).tag);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
