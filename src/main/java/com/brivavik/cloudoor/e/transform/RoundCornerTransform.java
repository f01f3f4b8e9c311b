package com.brivavik.cloudoor.e.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.d.b.a.c_2;
import com.a.a.d.d.a.e_2;
import com.brivavik.cloudoor.graphics.ImageUtils;

/**
 * Shape step in slot 1 of ImageLoader's chain. Its identity string is the same for every radius.
 */
public class RoundCornerTransform extends e_2 {

    private float radius;

    public RoundCornerTransform(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap a(c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {

        return ImageUtils.roundCorner(toTransform, radius);
    }

    @Override
    public String a() {
        return "Round_Corner_Transform";
    }

}
