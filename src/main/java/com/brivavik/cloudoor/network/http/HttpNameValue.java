/*
 * Holds one name and value pair, usable as an Apache NameValuePair for form and query encoding and
 * ordered by name.
 */
package com.brivavik.cloudoor.network.http;

import org.apache.http.NameValuePair;

public class HttpNameValue
        implements Comparable, NameValuePair
{
    @Override
    public int compareTo(final Object another)
    {
        // Throws ClassCastException for other types. compareByName throws NullPointerException
        // when either name is null.
        return compareByName((HttpNameValue) another);
    }

    public HttpNameValue(final String name)
    {
        this.name = name;
    }

    public HttpNameValue(final String name, final String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the same value as getName.
     */
    public String getKey()
    {
        return this.name;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getValue()
    {
        return this.value;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }

    public int compareByName(final HttpNameValue another)
    {
        return this.name.compareTo(another.name);
    }

    private String name;

    private String value;
}
