/*
 * Links tasks from TaskManager to HttpEngine. A task result that is an HttpRequest is registered
 * under both ids and enqueued, with this object as its ResponseHandler. The engine calls back here
 * to parse responses through the owning task's readResponse and to deliver outcomes, which become
 * DeliveryTask objects submitted to the manager. Delivery or task finish removes a registration,
 * so a later engine callback finds no task and does nothing.
 */
package com.brivavik.cloudoor.network.http;

import java.io.IOException;
import java.util.Hashtable;

import com.brivavik.cloudoor.network.task.DeliveryTask;
import com.brivavik.cloudoor.network.task.HttpTask;
import com.brivavik.cloudoor.network.task.TaskCallback;
import com.brivavik.cloudoor.network.task.TaskManager;

public class RequestDispatcher
        extends TaskCallback
        implements ResponseHandler
{
    public RequestDispatcher(final TaskManager manager, final HttpEngine engine)
    {
        super(manager);
        this.engine = engine;
    }

    @Override
    public void onResult(final Object result, final HttpTask task)
    {
        // Only HttpRequest results are sent; any other result is ignored.
        if (result != null && (result instanceof HttpRequest))
        {
            final HttpRequest request = (HttpRequest)result;
            if (task == null)
            {
                // Without a task the request is queued at priority 0 and no handler is set here,
                // so the engine reports its outcome only if a handler was set earlier.
                request.setPriority(0);
                this.engine.enqueue(request);
            }
            else
            {
                // The ids are boxed for the two Hashtables, one mapping request id to task and the
                // other task id to request.
                final Integer reqId = request.getId();
                final Integer taskId = task.getId();
                request.setResponseHandler(this);
                request.setPriority(task.getPriority());
                this.tasksById.put(reqId, task);
                this.requestsByTaskId.put(taskId, request);
                this.engine.enqueue(request);
            }
        }
    }

    @Override
    public void onTaskFinished(final HttpTask task)
    {
        // Marking the request lets the engine stop it at its next check, and removing the task
        // makes later parse and deliver calls find nothing.
        final Integer taskId = task.getId();
        final HttpRequest request = this.requestsByTaskId.remove(taskId);
        if (request != null)
        {
            final Integer reqId = request.getId();
            request.markStartNotified();
            this.tasksById.remove(reqId);
        }
    }

    @Override
    public void cancelAll()
    {
        this.manager.cancelAll();
    }

    @Override
    public void onProgress(final int oldGroup, final int newGroup)
    {
        // newGroup is used as the new priority of every queued request whose group equals
        // oldGroup.
        this.engine.updatePriorityForGroup(oldGroup, newGroup);
    }

    @Override
    public void onAllFinished()
    {
        // Both maps are cleared before the engine is shut down, after which the engine accepts no
        // further requests.
        this.tasksById.clear();
        this.requestsByTaskId.clear();

        if (this.engine != null)
        {
            this.engine.shutdown();
        }
    }

    @Override
    public Object parseErrorResponse(final HttpRequest request, final Object errObj)
            throws IOException
    {
        final Integer reqId = request.getId();
        final HttpTask task = this.tasksById.get(reqId);
        // Passes mode 1 for an error response; returns null when no task is registered.
        return task != null ? task.readResponse(request, errObj, 1) : null;
    }

    @Override
    public Object parseResponse(final HttpRequest request, final HttpResponse2 response)
            throws IOException
    {
        final Integer reqId = request.getId();
        final HttpTask task = this.tasksById.get(reqId);
        // Passes mode 0 for a 200 response. A null return makes the engine try again.
        return task != null ? task.readResponse(request, response, 0)
                : null;
    }

    @Override
    public boolean deliverSuccess(final HttpRequest request, final int statusCode,
                                  final Object response)
    {
        // Engine codes such as CANCELLED arrive here and get mode 1; parsed results arrive through
        // deliverFailure and get mode 0.
        return finishTask(1, request, statusCode, response);
    }

    @Override
    public boolean deliverFailure(final HttpRequest request, final int statusCode,
                                  final Object response)
    {
        return finishTask(0, request, statusCode, response);
    }

    /**
     * Removes both mappings before submitting, so each registered request is delivered at most
     * once. Returns false when no task was registered.
     */
    private boolean finishTask(final int mode, final HttpRequest request, final int statusCode,
                               final Object response)
    {
        HttpTask task;
        final Integer reqId = request.getId();
        task = this.tasksById.remove(reqId);
        if (task != null)
        {
            this.requestsByTaskId.remove(task.getId());
        }

        boolean delivered = false;
        if (task != null)
        {
            delivered = true;
            final DeliveryTask delivery = task.newDelivery(mode, statusCode, response);
            this.manager.submit(delivery);
        }

        return delivered;
    }

    Hashtable<Integer, HttpTask> tasksById = new Hashtable<Integer, HttpTask>();

    Hashtable<Integer, HttpRequest> requestsByTaskId = new Hashtable<Integer, HttpRequest>();

    HttpEngine engine;
}
