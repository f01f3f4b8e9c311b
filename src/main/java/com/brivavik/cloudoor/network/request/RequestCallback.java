package com.brivavik.cloudoor.network.request;

/**
 * Marks a task that builds an HTTP request and receives its answer (request2.ApiRequest).
 */
public interface RequestCallback {
}
