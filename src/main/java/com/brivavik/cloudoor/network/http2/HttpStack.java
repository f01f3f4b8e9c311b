/*
 * Contract for the transport that runs an HttpRequest and returns an HttpResponse2, plus
 * header-name constants that implementations use.
 */
package com.brivavik.cloudoor.network.http2;

import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.http.HttpResponse2;

import java.io.IOException;

public interface HttpStack {
  public static final String LOCAL_PREFIX = "%local";
  public static final String ACCEPT_ENCODING = "Accept-Encoding";
  public static final String CONTENT_ENCODING = "Content-Encoding";
  public static final String CONTENT_LENGTH = "Content-Length";
  public static final String GZIP_DEFLATE = "gzip, deflate";

  /**
   * Returns a wrapper the caller must close; ApacheHttpStack returns null once cancelled.
   */
  HttpResponse2 execute(HttpRequest request) throws IOException;

  void cancel();
}
