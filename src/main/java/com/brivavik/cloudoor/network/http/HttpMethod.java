/*
 * Request methods HttpRequest supports; POST is its default.
 */
package com.brivavik.cloudoor.network.http;

public enum HttpMethod
{
    GET,

    POST,

    PUT,

    DELETE,

    HEAD,

    OPTIONS
}
