/*
 * Abstracts one HTTP response; HttpEngine reads getStatusCode2, passes the response to the handler
 * and closes it after each attempt.
 */
package com.brivavik.cloudoor.network.http;

import java.io.IOException;
import java.io.InputStream;

public abstract interface HttpResponse2
{
    int getStatusCode2()
            throws IOException;

    String getHeader(final String name);

    long getContentLength();

    String getContentType();

    InputStream openStream()
            throws IOException;

    void close();
}
