/*
 * Runs queued HttpRequest objects on worker threads against one shared, lazily created HttpStack,
 * retrying failed attempts and reporting outcomes to each request's ResponseHandler. enqueue puts
 * requests into a priority queue, and each WorkerThread blocks on take() and calls process.
 * process builds the URL, executes the request and parses the response, and calls notifySuccess or
 * notifyFailure once before each return. A request whose priority low byte is 0x04 also starts a
 * one-shot thread that processes the queue head at once. All threads share the stopped flag;
 * shutdown sets it, drops the session and interrupts the threads.
 */
package com.brivavik.cloudoor.network.http;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import com.brivavik.cloudoor.network.http2.HttpStack;
import com.brivavik.cloudoor.network.http2.HttpStackFactory;

public class HttpEngine
{
    /**
     * Starts workerCount threads at once, each at the given thread priority. The instance
     * initializer has already created the queue and worker list they use, so a thread can call
     * take() as soon as it starts.
     */
    public HttpEngine(final int workerCount, final int workerPriority)
    {
        for (int workerIndex = 0; workerIndex < workerCount; workerIndex++)
        {
            final WorkerThread worker = new WorkerThread();
            worker.setPriority(workerPriority);
            worker.start();
            this.workers.add(worker);
        }
    }

    /**
     * Lazily creates one shared engine with three workers at thread priority 4, one below
     * Thread.NORM_PRIORITY. Synchronized on the class, so concurrent first calls build only one
     * engine. After shutdown the same stopped instance is still returned.
     */
    public static synchronized HttpEngine getInstance()
    {
        if (instance == null)
        {
            instance = new HttpEngine(3, 4);
        }
        return instance;
    }

    /**
     * Creates the shared HttpStack on first use, or after closeSession dropped it; every worker
     * executes through this same stack.
     */
    private synchronized HttpStack getSession()
    {
        if (this.httpSession == null)
        {
            this.httpSession = HttpStackFactory.createHttpStack();
        }
        return this.httpSession;
    }

    /**
     * Cancels and forgets the shared stack so that the next getSession call builds a new one.
     * Called after an IOException, so the retry runs on a fresh stack, and by shutdown.
     */
    private synchronized void closeSession()
    {
        if (this.httpSession != null)
        {
            this.httpSession.cancel();
        }
        this.httpSession = null;
    }

    /**
     * Takes requests from the shared queue until stopped is set. An interrupt while blocked in
     * take() is only printed, so the loop re-checks stopped; shutdown ends these threads this way.
     */
    private class WorkerThread
            extends Thread
    {
        @Override
        public void run()
        {
            while (!HttpEngine.this.stopped)
            {
                try
                {
                    final HttpRequest request = HttpEngine.this.queue.take();
                    process(request);
                }
                catch (final InterruptedException ite)
                {
                    ite.printStackTrace();
                }
            }
        }

        public void process(final HttpRequest request)
        {
            HttpResponse2 response = null;
            if (request == null)
            {
                return;
            }

            try
            {
                // report a request that was cancelled before it ran
                if (request.isStartNotified())
                {
                    notifySuccess(request, CANCELLED, null);
                    return;
                }

                // retry until the retry limit or the 25 second window is used up
                request.buildUrl();
                final long start = System.currentTimeMillis();
                // With the default limit of 2 this allows four attempts: retry runs 2, 1, 0, -1,
                // and only a failure seen while retry is below zero ends the loop. For example,
                // four IOExceptions in a row end with BAD_NETWORK.
                int retry = request.getRetryLimit();
                for (;;)
                {
                    Object errObj;
                    try
                    {
                        // Each attempt uses the current shared stack, which another worker's
                        // closeSession may have replaced since the previous attempt.
                        response = HttpEngine.this.getSession().execute(request);
                        if (response == null)
                        {
                            notifySuccess(request, BAD_SESSION, null);
                            return;
                        }
                        // Any status other than 200 ends the request at once with no retry; the
                        // handler may turn the error response into an object that is passed along.
                        if (response.getStatusCode2() != HttpURLConnection.HTTP_OK)
                        {
                            final ResponseHandler handler = request.getResponseHandler();
                            errObj = handler != null ? handler.parseErrorResponse(request, response)
                                    : null;
                            notifySuccess(request, BAD_RESPONSE, errObj);
                            return;
                        }
                        // deliver the parsed result; without one the request is retried
                        {
                            final ResponseHandler dispatcher = request.getResponseHandler();
                            final Object result = dispatcher != null ? dispatcher
                                    .parseResponse(request, response) : null;
                            // A null result goes on to another attempt until the retry count or
                            // the 25 second window is used up, unless the task finished meanwhile.
                            if (result != null)
                            {
                                // A non-null parsed result is reported through notifyFailure with
                                // HTTP_OK; RequestDispatcher maps that call to delivery mode 0.
                                notifyFailure(request, HttpURLConnection.HTTP_OK, result);
                                return;
                            }
                            // onTaskFinished may have marked the request while this attempt ran;
                            // this check stops further attempts once the task has finished.
                            if (request.isStartNotified())
                            {
                                notifySuccess(request, CANCELLED, null);
                                return;
                            }
                            if (retry < 0)
                            {
                                notifySuccess(request, BAD_RESPONSE, null);
                                return;
                            }
                        }
                    }
                    catch (final RequestCancelledException cancelled)
                    {
                        // Caught ahead of IOException because RequestCancelledException is a
                        // subclass of it; a cancellation is never retried.
                        notifySuccess(request, CANCELLED, null);
                        return;
                    }
                    catch (final IOException ioe)
                    {
                        // String.valueOf turns a null message into the text null.
                        Log.e("HttpEngine", String.valueOf(ioe.getMessage()));
                        // Drops the stack for every worker, not only this one, so the next attempt
                        // on any thread creates a new session.
                        HttpEngine.this.closeSession();

                        if (retry < 0)
                        {
                            notifySuccess(request, BAD_NETWORK, ioe.getMessage());
                            return;
                        }
                    }
                    catch (final Exception e)
                    {
                        // Any other exception, such as a runtime error from a parser, is retried
                        // like an I/O failure but ends as BAD_SESSION.
                        if (retry < 0)
                        {
                            notifySuccess(request, BAD_SESSION, e.getMessage());
                            return;
                        }
                    }
                    finally
                    {
                        // Closes and clears each attempt's response, whether the attempt returned,
                        // threw or is about to be retried.
                        if (response != null)
                        {
                            response.close();
                        }
                        response = null;
                    }

                    // is timeout for request ? check for every retry
                    if (System.currentTimeMillis() - start > RETRY_WINDOW_MS)
                    {
                        // The window starts before the first attempt and is checked only after an
                        // attempt that did not end the request, so one slow attempt can run past
                        // it; on expiry BAD_SESSION is reported.
                        notifySuccess(request, BAD_SESSION, null);
                        return;
                    }
                    retry--;
                }
            }
            finally
            {
                if (response != null)
                {
                    response.close();
                }
            }
        }
    }

    /**
     * Processes at most one request without blocking. poll returns null on an empty queue, which
     * process ignores, and the request it takes is the queue head, which need not be the one that
     * started this thread. Clearing oneShotWorker afterwards lets a later 0x04 request start
     * another.
     */
    private class OneShotWorker
            extends WorkerThread
    {
        @Override
        public void run()
        {
            if (!HttpEngine.this.stopped)
            {
                final HttpRequest request = HttpEngine.this.queue.poll();
                process(request);
            }
            HttpEngine.this.oneShotWorker = null;
        }
    }

    private void startOneShotIfNeeded(final int priority)
    {
        // Only the low eight bits of the priority are compared, so 0x104 matches as well. The null
        // check allows one such thread at a time.
        if ((priority & 0xff) == 0x04 && this.oneShotWorker == null)
        {
            this.oneShotWorker = new OneShotWorker();
            this.oneShotWorker.start();
        }
    }

    /**
     * Null requests, and requests that arrive after shutdown, are dropped without any
     * notification.
     */
    public void enqueue(final HttpRequest request)
    {
        if (!this.stopped && request != null)
        {
            this.queue.offer(request);
            startOneShotIfNeeded(request.getPriority());
        }
    }

    /**
     * Finds requests by getStatus, which HttpRequest answers with its group, and gives them
     * toPriority. Each one is removed and offered again because the priority queue places an
     * element only when it is inserted; changing the priority in place would leave the request in
     * its old position. When remove returns false a worker has already taken the request, so it is
     * skipped.
     */
    public void updatePriorityForGroup(final int fromGroup, final int toPriority)
    {
        if (!this.stopped)
        {
            boolean changingPriority = false;
            final List<HttpRequest> matched = new LinkedList<HttpRequest>();
            for (final HttpRequest request : this.queue)
            {
                final int group = request.getStatus();
                if (group == fromGroup)
                {
                    matched.add(request);
                }
            }
            for (final HttpRequest request : matched)
            {
                if (this.queue.remove(request))
                {
                    changingPriority = true;
                    request.setPriority(toPriority);
                    this.queue.offer(request);
                }
            }

            if (changingPriority)
            {
                startOneShotIfNeeded(toPriority);
            }
        }
    }

    /**
     * Setting stopped first makes interrupted workers leave their loop and silences notifications
     * for requests still running. workers ends up null, so a second call skips the thread loop.
     */
    public void shutdown()
    {
        this.stopped = true;

        closeSession();

        if (this.oneShotWorker != null)
        {
            this.oneShotWorker.interrupt();
            this.oneShotWorker = null;
        }

        if (this.workers != null)
        {
            for (final WorkerThread worker : this.workers)
            {
                worker.interrupt();
            }
            this.workers.clear();
            this.workers = null;
        }
    }

    /**
     * Used for cancellation and for the negative error codes; does nothing after shutdown or when
     * the request has no handler.
     */
    private void notifySuccess(final HttpRequest request, final int statusCode, final Object obj)
    {
        if (!this.stopped && request.getResponseHandler() != null)
        {
            request.getResponseHandler().deliverSuccess(request, statusCode, obj);
        }
    }

    /**
     * Used only for a parsed 200 response, with HTTP_OK as the status.
     */
    private void notifyFailure(final HttpRequest request, final int statusCode, final Object obj)
    {
        if (!this.stopped && request.getResponseHandler() != null)
        {
            request.getResponseHandler().deliverFailure(request, statusCode, obj);
        }
    }

    /**
     * Milliseconds, counted from just before the first attempt in process.
     */
    private static final int RETRY_WINDOW_MS = 25000;

    /**
     * The outcome codes are negative, so they cannot collide with HTTP status codes, which travel
     * in the same statusCode parameter of the deliver callbacks.
     */
    private static final int BAD_RESPONSE = -57345;

    private static final int CANCELLED = -57346;

    private static final int BAD_NETWORK = -57347;

    private static final int BAD_SESSION = -57348;

    private static HttpEngine instance = null;

    /**
     * Shared by all threads and written only by shutdown; once set it is never cleared.
     */
    boolean stopped;

    LinkedList<WorkerThread> workers;

    WorkerThread oneShotWorker;

    /**
     * Ordered by HttpRequest.compareTo, so the request with the smallest priority value is taken
     * first.
     */
    PriorityBlockingQueue<HttpRequest> queue;

    Map<String, List<HttpRequest>> requestsByKey;

    /**
     * Holds returned byte buffers up to 8 * 1024 bytes in total.
     */
    ByteArrayPool bufferPool;

    HttpStack httpSession;

    {
        // Instance initializer; it runs before the constructor body, so the queue and the worker
        // list exist before any worker starts.
        this.requestsByKey = new HashMap<String, List<HttpRequest>>();

        // pending requests, ordered by priority
        this.queue = new PriorityBlockingQueue<HttpRequest>();

        // worker threads
        this.workers = new LinkedList<WorkerThread>();

        // pool of buffers
        this.bufferPool = new ByteArrayPool(8 * 1024);
    }
}
