/*
 * Glide bitmap step that passes the source bitmap to ImageUtils.circle and returns its result.
 * ImageLoader places it in slot 1 for the CIRCULAR shape.
 */
package com.brivavik.cloudoor.e.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brivavik.cloudoor.graphics.ImageUtils;

public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageUtils.circle(toTransform);
    }

    /**
     * Constant id, so every circle result shares one cache key part.
     */
    @Override
    public String getId() {
        return "Circle_Transform";
    }

}
