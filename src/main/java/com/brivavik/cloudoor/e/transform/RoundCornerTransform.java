/*
 * Glide bitmap step that passes the source bitmap and the stored radius to ImageUtils.roundCorner
 * and returns its result.
 */
package com.brivavik.cloudoor.e.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brivavik.cloudoor.graphics.ImageUtils;

/**
 * Shape step in slot 1 of ImageLoader's chain. Its identity string includes the radius.
 */
public class RoundCornerTransform extends BitmapTransformation {

    /**
     * In pixels when built by ImageLoader, which reads it with getDimension.
     */
    private float radius;

    public RoundCornerTransform(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return ImageUtils.roundCorner(toTransform, radius);
    }

    /**
     * A radius of 12.0 gives "Round_Corner_Transform12.0", so different radii get separate cache
     * entries.
     */
    @Override
    public String getId() {
        return "Round_Corner_Transform" + radius;
    }

}
