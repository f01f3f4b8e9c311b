package com.brivavik.cloudoor.network.http2;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The socket factory ApacheHttpStack registers for the https scheme.
 */
public class SslSocketFactoryProvider {

    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
