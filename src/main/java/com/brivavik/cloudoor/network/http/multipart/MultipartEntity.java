package com.brivavik.cloudoor.network.http.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.nio.charset.Charset;

/**
 * A multipart/form-data body made of the given parts, in their order (null: no parts). Its
 * content type names the boundary.
 */
public class MultipartEntity extends HttpEntityWrapper {

    public MultipartEntity(ContentPart[] parts) {
        super(build(parts));
    }

    private static org.apache.http.HttpEntity build(ContentPart[] parts) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setCharset(Charset.forName("UTF-8"));
        if (parts != null) {
            for (ContentPart part : parts) {
                part.addTo(builder);
            }
        }
        return builder.build();
    }
}
