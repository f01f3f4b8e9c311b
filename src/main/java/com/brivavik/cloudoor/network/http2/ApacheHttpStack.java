/*
 * Runs HttpRequest objects over Apache HttpClient. Each execute call builds a fresh client that
 * shares one static scheme registry and one static cookie store. buildRequest turns the
 * HttpRequest into the matching Apache request, and execute follows up to three 302 redirects
 * itself because the client's own redirect handling is off. The client, the final request and the
 * response are handed to ApacheHttpResponse, whose close shuts the client down; if anything
 * throws, execute shuts the client down itself and rethrows as IOException. cancel only blocks
 * later execute calls.
 */
package com.brivavik.cloudoor.network.http2;

import android.text.TextUtils;

import com.brivavik.cloudoor.network.http.HttpMethod;
import com.brivavik.cloudoor.network.http.HttpNameValue;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.http.HttpResponse2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApacheHttpStack implements HttpStack {
    /**
     * Shared by every client this class creates: plain sockets for http on port 80, and the
     * provider's SSL factory for https on 443.
     */
    static SchemeRegistry schemeRegistry = new SchemeRegistry();
    /**
     * One cookie store for the whole process, so cookies set by any response are sent on later
     * requests from every ApacheHttpStack instance.
     */
    static CookieStore cookieStore;
    static {
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SslSocketFactoryProvider.getSocketFactory(), 443));
        // 只需要初始化一次
        cookieStore = new BasicCookieStore();
    }
    /**
     * Set by cancel and read only at the start of execute.
     */
    boolean cancelled;

    /**
     * Builds a new client for each request with a 20 s connect timeout, a 60 s read timeout, an
     * 8192-byte socket buffer and no Expect: 100-continue handshake.
     */
    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // 连接建立超时
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        // 数据传输超时
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        // 缓存大小
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // 不使用Expect Continue
        HttpProtocolParams.setUseExpectContinue(params, false);

        ThreadSafeClientConnManager hccm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient httpClient = new DefaultHttpClient(hccm, params);
        httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false); // 自己处理HTTP
                                                                                   // Redirect

        httpClient.setCookieStore(cookieStore);
        return httpClient;
    }

    /**
     * Per-request parameters that force HTTP/1.1; buildRequest sets them on each request it
     * builds.
     */
    HttpParams createParams() {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        return params;
    }

    /**
     * Maps the request's method onto the matching Apache request class. The body is attached only
     * for POST and PUT, and only when it is non-null; GET, HEAD, OPTIONS and DELETE never carry a
     * body.
     */
    HttpRequestBase buildRequest(String url, HttpRequest request) {
        HttpRequestBase builder = null;
        if (request.getMethod() == HttpMethod.GET) {
            builder = new HttpGet();
        } else if (request.getMethod() == HttpMethod.HEAD) {
            builder = new HttpHead();
        } else if (request.getMethod() == HttpMethod.POST) {
            HttpPost httpPost = new HttpPost();
            HttpEntity body = request.getBody();
            if (body != null) {
                httpPost.setEntity(body);
            }
            builder = httpPost;
        } else if (request.getMethod() == HttpMethod.PUT) {
            HttpPut httpPut = new HttpPut();
            HttpEntity body = request.getBody();
            if (body != null) {
                httpPut.setEntity(body);
            }
            builder = httpPut;
        } else if (request.getMethod() == HttpMethod.OPTIONS) {
            builder = new HttpOptions();
        } else if (request.getMethod() == HttpMethod.DELETE) {
            builder = new HttpDelete();
        } else {
            // Any method other than the six handled above fails here with an assertion error
            // before a request is built.
            Assert.assertTrue(false);
        }

        builder.setURI(URI.create(url));
        builder.setParams(createParams());
        List<HttpNameValue> headers = request.getHeaders();
        if (headers != null) {
            // addHeader appends rather than replaces, so a key listed twice is sent as two
            // headers.
            for (HttpNameValue nv : headers) {
                builder.addHeader(nv.getKey(), nv.getValue());
            }
        }
        return builder;
    }

    @Override
    public HttpResponse2 execute(HttpRequest request) throws IOException {
        // After cancel, execute returns null instead of a response, so callers must handle null.
        if (cancelled)
            return null;

        HttpClient httpClient = createHttpClient();
        try {
            HttpRequestBase builder = buildRequest(request.getFullUrl(), request);
            HttpResponse response = httpClient.execute(builder);
            // 相应重定向。
            int redirectCnt = 3;
            // Only a 302 is followed; any other status leaves the loop at once. The counter allows
            // three follows: it starts at 3, the fourth 302 drops it to -1, and that 302 response
            // is returned. A missing or empty Location, an empty rewritten URL, or a request that
            // is already start-notified also ends the loop and returns the 302 itself.
            while (true) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    redirectCnt--;
                    if (redirectCnt < 0)
                        break;

                    String redirectUrl = null;
                    Header location = response.getLastHeader("Location");
                    if (location != null)
                        redirectUrl = location.getValue();
                    if (TextUtils.isEmpty(redirectUrl))
                        break;

                    // rewriteUrl lets the request turn the Location value into the URL that is
                    // actually fetched.
                    redirectUrl = request.rewriteUrl(redirectUrl, request);
                    if (TextUtils.isEmpty(redirectUrl))
                        break;

                    // 是否需要START Notification
                    if (!request.isStartNotified()) {
                        // The previous request is aborted before the new one is sent on the same
                        // client, so its connection is released first.
                        builder.abort();
                        builder = buildRequest(redirectUrl, request);
                        response = httpClient.execute(builder);
                        continue;
                    }
                }
                break;
            }

            // The caller owns the result and must close it, which aborts the request and shuts
            // this client down.
            return new ApacheHttpResponse(httpClient, builder, response);
        } catch (Exception e) {
            // An invalid URL from URI.create and a network failure both land here, and the client
            // is released because no response object will own it. fillInStackTrace resets e's
            // recorded stack to this catch point before e becomes the cause.
            shutdownClient(httpClient);
            throw new IOException(e.fillInStackTrace());
        }
    }

    private void shutdownClient(HttpClient httpClient) {
        if (httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not interrupt a request already in flight; it only makes later execute calls on this
     * instance return null.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }
}
