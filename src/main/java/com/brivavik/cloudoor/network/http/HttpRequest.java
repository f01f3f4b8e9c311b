/*
 * Describes one HTTP call for HttpEngine: base URL, method, parameters, headers, optional body,
 * priority, group and a response handler. buildUrl appends the parameters from addParam to the
 * URL. For a POST without an explicit body, getBody also encodes them as a form body. compareTo
 * orders requests by priority for the engine's queue, and the start-notified flag lets
 * RequestDispatcher tell a running request that its task has finished.
 */
package com.brivavik.cloudoor.network.http;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;

import com.brivavik.cloudoor.network.task.TaskFlags;

public class HttpRequest
        implements TaskFlags, Comparable
{
    /**
     * The cast makes a comparison with any other type throw ClassCastException. The order is
     * ascending priority, so the smaller value is dequeued first.
     */
    @Override
    public int compareTo(final Object another)
    {
        return compareByPriority((HttpRequest) another);
    }

    public HttpRequest(final String url)
    {
        this(url, HttpMethod.POST);
    }

    /**
     * Rejects a null or empty url. fullUrl equals url until buildUrl adds parameters, and each
     * request gets a fresh id from nextId.
     */
    public HttpRequest(final String url, final HttpMethod method)
    {
        if (url == null || url.length() == 0)
        {
            throw new IllegalArgumentException("url");
        }
        this.url = url;
        this.fullUrl = url;
        this.method = method;
        this.requestId = nextId();
    }

    /**
     * Ids run from 1 to 0x7fff and then wrap: when the counter is 32767 it is reset to 0 and 1 is
     * returned, so an id is unique only among 32767 consecutive requests. Synchronized because
     * every constructor calls it.
     */
    public static synchronized int nextId()
    {
        if (idCounter >= 0x7fff)
        {
            // reset to avoid OVERFLOW
            idCounter = 0;
        }
        return ++idCounter;
    }

    /**
     * Sets or clears the bits of flag in flags and leaves the other bits as they are.
     */
    private void setFlag(final int flag, final boolean isOn)
    {
        if (isOn)
        {
            this.flags |= flag;
        }
        else
        {
            this.flags &= ~flag;
        }
    }

    private boolean hasFlag(final int flag)
    {
        return (this.flags & flag) != 0;
    }

    public int getId()
    {
        return this.requestId;
    }

    /**
     * Null keys or values are ignored silently. The list is created on first use, keeps insertion
     * order and allows duplicate keys.
     */
    public void addParam(final String key, final String value)
    {
        if (key == null || value == null)
        {
            // skipped
        }
        else
        {
            if (this.params == null)
            {
                this.params = new LinkedList<HttpNameValue>();
            }
            this.params.add(new HttpNameValue(key, value));
        }
    }

    protected List<HttpNameValue> getParams()
    {
        return this.params;
    }

    /**
     * Returns url unchanged; request is not consulted.
     */
    public String rewriteUrl(final String url, final HttpRequest request)
    {
        return url;
    }

    /**
     * Never returns null: a missing prefix reads as an empty string.
     */
    protected String getPrefix()
    {
        return this.prefix == null ? "" : this.prefix;
    }

    public void setPrefix(final String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public int getPriority()
    {
        return this.priority;
    }

    @Override
    public void setPriority(final int priority)
    {
        this.priority = priority;
    }

    /**
     * Returns the group, not a status; HttpEngine.updatePriorityForGroup matches requests by this
     * value.
     */
    @Override
    public int getStatus()
    {
        return this.group;
    }

    protected void setGroup(final int group)
    {
        this.group = group;
    }

    public ResponseHandler getResponseHandler()
    {
        return this.responseHandler;
    }

    public void setResponseHandler(final ResponseHandler dispatcher)
    {
        this.responseHandler = dispatcher;
    }

    public String getFullUrl()
    {
        return this.fullUrl;
    }

    public HttpMethod getMethod()
    {
        return this.method;
    }

    /**
     * The default branch shares the GET case, so GET is the fallback name.
     */
    public String getMethodName()
    {
        String methodName = "GET";
        switch (this.method)
        {
            default:
            case GET:
                methodName = "GET";
                break;
            case POST:
                methodName = "POST";
                break;
            case PUT:
                methodName = "PUT";
                break;
            case DELETE:
                methodName = "DELETE";
                break;
            case HEAD:
                methodName = "HEAD";
                break;
            case OPTIONS:
                methodName = "OPTIONS";
                break;
        }
        return methodName;
    }

    /**
     * An explicit body wins. Otherwise a POST with at least one parameter gets a new UTF-8 form
     * entity on each call; if building it throws, the null body is returned. Other methods return
     * the body field, which may be null.
     */
    public HttpEntity getBody()
    {
        if (this.body == null && this.method == HttpMethod.POST && this.params != null && this.params.size() > 0)
        {
            try
            {
                return new UrlEncodedFormEntity(this.params, "utf-8");
            }
            catch (final Exception e)
            {
                // failed to create entity
            }
        }
        return this.body;
    }

    public void setBody(final HttpEntity body)
    {
        this.body = body;
    }

    /**
     * Ignores a null or empty key and a null value. Repeated keys are kept as separate headers in
     * insertion order.
     */
    public void addHeader(final String key, final String value)
    {
        if (key == null || key.length() == 0 || value == null)
        {
        }
        else
        {
            if (this.headers == null)
            {
                this.headers = new LinkedList<HttpNameValue>();
            }
            this.headers.add(new HttpNameValue(key, value));
        }
    }

    public List<HttpNameValue> getHeaders()
    {
        return this.headers;
    }

    /**
     * RequestDispatcher sets this when the task finishes, and HttpEngine then reports CANCELLED
     * instead of running or retrying the request. Nothing here clears it.
     */
    public void markStartNotified()
    {
        setFlag(FLAG_START_NOTIFIED, true);
    }

    public boolean isStartNotified()
    {
        return hasFlag(FLAG_START_NOTIFIED);
    }

    /**
     * Rebuilds fullUrl from url on each call, so repeated calls never append the parameters twice.
     * For example, url /p with a=1 gives /p?a=1, and /p?x=2 gives /p?x=2&a=1. Parameters are added
     * for every method, including POST. A null list leaves fullUrl unchanged.
     */
    public void buildUrl()
    {
        if (this.params == null || this.url == null)
        {
            // nothing to build
        }
        else
        {
            if (this.params.size() > 0)
            {
                final StringBuilder buffer = new StringBuilder(this.url);
                if (this.url.indexOf('?') < 0)
                {
                    // no query string yet
                    buffer.append('?');
                }
                else
                {
                    // append to the existing query string
                    buffer.append('&');
                }
                buffer.append(URLEncodedUtils.format(this.params, "utf-8"));
                this.fullUrl = buffer.toString();
            }
            else
            {
                // no params
                this.fullUrl = this.url;
            }
        }
    }

    /**
     * HttpEngine keeps retrying until retry drops below zero, so 2 means up to four attempts;
     * subclasses can override it.
     */
    public int getRetryLimit()
    {
        return 2;
    }

    public int compareByPriority(final HttpRequest another)
    {
        // Compares instead of subtracting, so extreme priority values cannot overflow.
        return this.priority < another.priority ? -1 : this.priority > another.priority ? 1 : 0;
    }

    /**
     * Bit in flags that markStartNotified sets.
     */
    private static final int FLAG_START_NOTIFIED = 0x01;

    private static int idCounter = 0;

    int requestId;

    int priority;

    int group;

    int flags;

    ResponseHandler responseHandler;

    int retryCount;

    HttpEntity body;

    String url;

    String fullUrl;

    HttpMethod method;

    String prefix;

    List<HttpNameValue> params;

    List<HttpNameValue> headers;
}
