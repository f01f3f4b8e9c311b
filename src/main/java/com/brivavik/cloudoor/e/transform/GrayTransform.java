package com.brivavik.cloudoor.e.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.d.b.a.c_2;
import com.a.a.d.d.a.e_2;
import com.brivavik.cloudoor.graphics.ImageUtils;

/**
 * Effect step that ImageLoader always places last in its chain, after any shape.
 */
public class GrayTransform extends e_2 {

    public GrayTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap a(c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageUtils.gray(toTransform);
    }

    @Override
    public String a() {
        return "Gray_Transform";
    }
}
