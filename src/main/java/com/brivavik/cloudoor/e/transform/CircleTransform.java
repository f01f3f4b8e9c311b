package com.brivavik.cloudoor.e.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.d.b.a.c_2;
import com.a.a.d.d.a.e_2;
import com.brivavik.cloudoor.graphics.ImageUtils;

/**
 * Shape step that ImageLoader places in slot 1, after the crop and before any effect.
 */
public class CircleTransform extends e_2 {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap a(c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageUtils.circle(toTransform);
    }

    @Override
    public String a() {
        return "Circle_Transform";
    }

}
