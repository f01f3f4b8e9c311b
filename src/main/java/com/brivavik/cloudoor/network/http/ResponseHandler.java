/*
 * Callbacks HttpEngine uses to turn a 200 response or an error response into an object and to
 * report each outcome. In RequestDispatcher, the deliver methods return whether a task received
 * it.
 */
package com.brivavik.cloudoor.network.http;

import java.io.IOException;

public abstract interface ResponseHandler
{
    public abstract Object parseResponse(HttpRequest request, HttpResponse2 response)
            throws IOException;

    public abstract Object parseErrorResponse(HttpRequest request, Object response)
            throws IOException;

    public abstract boolean deliverSuccess(HttpRequest request, int statusCode, Object response);

    public abstract boolean deliverFailure(HttpRequest request, int statusCode, Object response);
}
