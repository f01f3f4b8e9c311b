/*
 * Extends the thread-safe connection manager to report per-connection byte counts. Each release
 * reads the connection's sent and received totals, resets them and passes them to the listener
 * before the connection is released.
 */
package com.brivavik.cloudoor.network.http;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpConnectionMetrics;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class TrafficConnManager
        extends ThreadSafeClientConnManager
{
    /**
     * Stays -1 until the first connection is released.
     */
    private long receivedBytes = -1;

    private long sentBytes = -1;

    private TrafficListener listener;

    private final Object countsLock = new Object();

    public TrafficConnManager(final HttpParams params, final SchemeRegistry schreg)
    {
        super(params, schreg);
    }

    @Override
    public void releaseConnection(final ManagedClientConnection conn, final long keepalive,
                                  final TimeUnit tunit)
    {
        // The metrics are reset on each release, so each report covers only the traffic since that
        // connection's previous release.
        final HttpConnectionMetrics metrics = conn.getMetrics();
        synchronized (this.countsLock)
        {
            this.receivedBytes = metrics.getReceivedBytesCount();
            this.sentBytes = metrics.getSentBytesCount();
            metrics.reset();
            notifyListener();
        }
        super.releaseConnection(conn, keepalive, tunit);
    }

    void notifyListener()
    {
        // Reads the field once, so a concurrent setListener(null) cannot lead to a call on null.
        // When called from releaseConnection it runs inside countsLock, so reports never overlap.
        final TrafficListener listener = this.listener;
        if (listener != null)
        {
            listener.onTraffic(this.sentBytes, this.receivedBytes);
        }
    }

    public void setListener(final TrafficListener listener)
    {
        this.listener = listener;
    }

    public interface TrafficListener
    {
        public abstract void onTraffic(long sentBytes, long receivedBytes);
    }
}
