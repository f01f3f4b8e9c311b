package com.brivavik.cloudoor.network.request;

import android.text.TextUtils;

import com.brivavik.cloudoor.network.http.HttpMethod;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.prefs.AppPreferences;

import org.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * An API call: a POST (or the given method) whose body is in the given format, JSON unless
 * named otherwise. It carries the session id the server handed out (kept by ApiRequest in
 * AppPreferences) in a "sid" header, beside the session cookie the shared cookie store replays.
 */
public class SimpleHttpRequest extends HttpRequest {

    private final BodyFormat format;

    public SimpleHttpRequest(String url) {
        this(url, BodyFormat.VERSION_JSON);
    }

    public SimpleHttpRequest(String url, BodyFormat format) {
        this(url, HttpMethod.POST, format);
    }

    public SimpleHttpRequest(String url, HttpMethod method, BodyFormat format) {
        super(url, method);
        this.format = format;
        String sid = AppPreferences.getSid();
        if (!TextUtils.isEmpty(sid)) {
            addHeader("sid", sid);
        }
    }

    public BodyFormat getFormat() {
        return format;
    }

    /**
     * Names the body's type by the format: JSON or a url-encoded form. A multipart body names its
     * own type, with its boundary.
     */
    @Override
    public void setBody(HttpEntity body) {
        super.setBody(body);
        if (body == null) {
            return;
        }
        if (format == BodyFormat.VERSION_JSON) {
            addHeader("Content-Type", "application/json; charset=utf-8");
        } else if (format == BodyFormat.VERSION_URL_ENCODED) {
            addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
    }

    /**
     * The params as a url-encoded form body (UTF-8), in the map's order; null values are left out.
     */
    public byte[] encodeParams(Map<String, String> params) {
        StringBuilder buffer = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (buffer.length() > 0) {
                    buffer.append('&');
                }
                try {
                    buffer.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        try {
            return buffer.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
