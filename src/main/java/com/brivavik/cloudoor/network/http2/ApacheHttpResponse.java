/*
 * Adapts an Apache HttpClient response to the HttpResponse2 interface. It keeps the client, the
 * request and the response together so that close can release all three: it drops the response,
 * aborts the request and shuts down the client's connection manager. Header lookups return the
 * value of the first header that matches.
 */
package com.brivavik.cloudoor.network.http2;

import com.brivavik.cloudoor.network.http.HttpResponse2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public class ApacheHttpResponse implements HttpResponse2 {
    HttpClient httpClient;
    HttpResponse httpResponse;
    HttpRequestBase request;

    public ApacheHttpResponse(HttpClient client, HttpRequestBase request, HttpResponse response) {
        this.httpClient = client;
        this.request = request;
        this.httpResponse = response;
    }

    @Override
    public long getContentLength() {
        Header h = httpResponse.getFirstHeader(HttpStack.CONTENT_LENGTH);
        // Stays -1 when Content-Length is absent or is not a valid long; for example, a value of
        // "abc" makes parseLong throw, and -1 is returned.
        long sz = -1;
        if (h != null) {
            try {
                sz = Long.parseLong(h.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sz;
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    @Override
    public int getStatusCode2() throws IOException {
        return httpResponse.getStatusLine().getStatusCode();
    }

    @Override
    public String getHeader(String name) {
        Header hdr = httpResponse.getFirstHeader(name);
        if (hdr != null)
            return hdr.getValue();
        return null;
    }

    @Override
    public InputStream openStream() throws IOException {
        // A response without an entity yields null. When Content-Encoding is gzip, in any letter
        // case, the body is wrapped so that callers read decompressed bytes.
        InputStream in = httpResponse.getEntity() != null ? httpResponse.getEntity().getContent() : null;
        if (in != null) {
            String contentEncoding = getHeader(HttpStack.CONTENT_ENCODING);
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                in = new GZIPInputStream(in);
            }
        }
        return in;
    }

    @Override
    public void close() {
        // ApacheHttpStack.execute creates its own client for each call, so shutting down this
        // connection manager frees that response's connection. Failures are swallowed, and the
        // fields are nulled so that a second close does nothing.
        httpResponse = null;
        try {
            if (request != null)
                request.abort();
            request = null;

            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } catch (Exception e) {
        }
    }
}
