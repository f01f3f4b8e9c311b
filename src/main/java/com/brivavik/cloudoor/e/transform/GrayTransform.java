/*
 * Glide bitmap step that passes the source bitmap to ImageUtils.gray and returns its result.
 * ImageLoader adds it as the last step for the GRAY effect.
 */
package com.brivavik.cloudoor.e.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brivavik.cloudoor.graphics.ImageUtils;

public class GrayTransform extends BitmapTransformation {

    public GrayTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageUtils.gray(toTransform);
    }

    /**
     * Constant id, so every gray result shares one cache key part.
     */
    @Override
    public String getId() {
        return "Gray_Transform";
    }
}
