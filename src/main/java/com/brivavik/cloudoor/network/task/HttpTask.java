/*
 * Base for network requests. It reads a response body into a String using the charset from the
 * Content-Type header, and reports to a TaskCallback attached by TaskLauncher.dispatch.
 * newDelivery wraps an outcome in a DeliveryTask, which calls onSuccess or onFailure when run.
 * run() is final and, unlike BaseTask's, unregisters the task only when execute throws; cancel()
 * also tells the callback the task finished.
 */
package com.brivavik.cloudoor.network.task;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.http.HttpResponse2;
import com.brivavik.cloudoor.network.http.RequestCancelledException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class HttpTask extends BaseTask {

    TaskCallback callback;

    protected HttpTask(int type) {
        super(type);
    }

    /**
     * Reads the whole stream into a String using a 2048-char buffer borrowed from DeliveryTask's
     * shared pool. The buffer is returned and the stream closed in finally, even when reading
     * fails.
     */
    protected static Object readBody(Object httpRequest, InputStream inputStream, String encoding) throws IOException {
        char[] tempChars = null;
        BufferedReader bufferedReader = null;
        try {
            HttpRequest request = null;
            // A non-HttpRequest argument, including null, gets a fresh HttpRequest("http") so the
            // loop below has an object to poll.
            if (httpRequest != null && httpRequest instanceof HttpRequest)
                request = (HttpRequest) httpRequest;
            else
                request = new HttpRequest("http");

            String charsetName = null;
            if (encoding != null) {
                // A utf-8 label in any letter case becomes null, so the reader below uses the
                // platform default charset instead of a named one.
                charsetName = encoding.toLowerCase();
                if ("utf-8".equals(charsetName)) {
                    charsetName = null;
                }
            }
            if (charsetName != null)
                bufferedReader = new BufferedReader(new InputStreamReader(
                        inputStream, charsetName));
            else
                bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            tempChars = DeliveryTask.getBufferPool().getBuffer(2048);
            int readChars = 0;
            while ((readChars = bufferedReader.read(tempChars)) != -1) {
                sb.append(tempChars, 0, readChars);
                // Polled after every chunk. Once the request reports isStartNotified, reading
                // stops with RequestCancelledException and the partial text is discarded.
                if (request.isStartNotified())
                    throw new RequestCancelledException();
            }
            return sb.toString();
        } finally {
            if (tempChars != null)
                DeliveryTask.getBufferPool().returnBuffer(tempChars);
            // Closing the reader also closes the wrapped stream. The direct close covers a reader
            // that was never built, for example when the charset name is unsupported.
            if (bufferedReader != null)
                bufferedReader.close();
            else if (inputStream != null)
                inputStream.close();
        }
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    protected void deliverResult(Object result) {
        if (callback != null)
            callback.onResult(result, this);
    }

    protected void deliverResultFrom(Object result, HttpTask task) {
        if (callback != null)
            callback.onResult(result, task);
    }

    protected abstract void onSuccess(Object result);

    protected abstract void onFailure(int errorCode, Object result);


    /**
     * Takes everything after the first '=' in Content-Type as the encoding: "text/html;
     * charset=GBK" yields "GBK". Null comes back when the header has no '=' or has it at index 0,
     * when the response is not an HttpResponse2, or when the body stream is null.
     */
    public Object readResponse(Object request, Object response, int progress) throws IOException {
        Object result = null;
        if (response != null && response instanceof HttpResponse2) {
            String encoding = null;
            String charset = ((HttpResponse2) response).getHeader("Content-Type");
            int charsetIndex = -1;
            if (charset != null && (charsetIndex = charset.indexOf("=")) > 0)
                encoding = charset.substring(charsetIndex + 1);
            InputStream body = ((HttpResponse2) response).openStream();
            if (body != null)
                result = readBody(request, body, encoding);
        }
        return result;
    }

    protected void notifyFinished() {
        if (callback != null)
            callback.onTaskFinished(this);
    }

    /**
     * TaskManager.cancelTask, cancelGroup and cancelAll reach this override, so each cancelled
     * request also reports onTaskFinished to its callback.
     */
    @Override
    public void cancel() {
        super.cancel();
        notifyFinished();
    }

    /**
     * On an exception the order is: cancel, which notifies onTaskFinished; then onException, which
     * in this class sends notifyError with code 0 and the exception text; then unregistering from
     * the manager.
     */
    @Override
    public final void run() {
        try {
            if (!isCancelled())
                execute();
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            onException(0, e);
            removeFromManager();
        }
    }

    public DeliveryTask newDelivery(int state, int code, Object result) {
        return new DeliveryTask(this, state, code, result);
    }

    @Override
    public void onException(int msg, Exception e) {
        notifyError(msg, e.toString());
    }
}
