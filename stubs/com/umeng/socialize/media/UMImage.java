/*
 * Stand-in for Umeng social share's UMImage (com.umeng.socialize.media): the image of a share,
 * from a drawable resource, a URL or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String source;

    public UMImage(Context context, int resourceId) {
        source = context.getResources().getResourceName(resourceId);
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        source = "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Override
    public String toString() {
        return source;
    }
}
