/*
 * Signals a cancelled request; HttpEngine reports CANCELLED without retrying.
 */
package com.brivavik.cloudoor.network.http;

import java.io.IOException;

public class RequestCancelledException extends IOException
{
    private static final long serialVersionUID = 1L;
}
