/*
 * Loads an image from a URL string, Uri, File or drawable resource id into the one ImageView given
 * at construction, using Glide. Each short load overload fills in defaults and forwards to the
 * six-argument overload for its source type. The defaults are width and height -1, NORMAL shape,
 * NOPE effect and no callback. That overload builds a request and passes it to applyTo. applyTo
 * adds the cache settings held in the fields and a placeholder chosen by shape. It then adds
 * either a fixed size or the chain from createTransforms and starts the load. The shape and effect
 * transforms are applied only when width or height is not positive, though the shape still picks
 * the placeholder.
 */
package com.brivavik.cloudoor.e.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.transform.BlurTransform;
import com.brivavik.cloudoor.e.transform.CircleTransform;
import com.brivavik.cloudoor.e.transform.GrayTransform;
import com.brivavik.cloudoor.e.transform.RoundCornerTransform;

import java.io.File;

public class ImageLoader {

    /**
     * Used to build each transform and to read the corner radius dimension.
     */
    private Context context;
    /**
     * Created once in the constructor from the same context and reused by every load call.
     */
    private RequestManager requestManager;
    /**
     * Every load from one instance draws into this same view, so each new load replaces what the
     * previous one showed.
     */
    private ImageView target;
    /**
     * Both cache settings are fixed at construction and applied to every request this instance
     * makes.
     */
    private DiskCacheStrategy diskCacheStrategy;
    private boolean skipMemoryCache;

    /**
     * NORMAL gets a color placeholder and no shape step. ROUNDED_CORNER gets a rounded drawable
     * placeholder and a RoundCornerTransform. CIRCULAR gets no placeholder and a CircleTransform.
     */
    public enum Shape {
        NORMAL,
        CIRCULAR,
        ROUNDED_CORNER
    }

    /**
     * Called after the loaded drawable has been handed to the view, and only wired up when a
     * non-null callback is passed.
     */
    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * NOPE adds no step to the chain, while BLUR and GRAY each add one as its last step.
     */
    public enum Effect {
        NOPE,
        BLUR,
        GRAY
    }

    /**
     * Defaults to the DiskCacheStrategy.RESULT disk strategy and, through the next constructor, skipMemoryCache
     * false.
     */
    public ImageLoader(Context context, ImageView target) {
        this(context, target, DiskCacheStrategy.RESULT);
    }

    public ImageLoader(Context context, ImageView target, DiskCacheStrategy diskCacheStrategy) {
        this(context, target, diskCacheStrategy, false);
    }

    /**
     * All constructors end here, and nothing is requested until a load method is called.
     */
    public ImageLoader(Context context, ImageView target, DiskCacheStrategy diskCacheStrategy, boolean skipMemoryCache) {
        requestManager = Glide.with(context);
        this.context = context;
        this.target = target;
        this.diskCacheStrategy = diskCacheStrategy;
        this.skipMemoryCache = skipMemoryCache;
    }

    public void load(String url) {
        load(url, Shape.NORMAL);
    }

    public void load(String url, LoadCallback callback) {
        load(url, -1, -1, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(String url, int width, int height, LoadCallback callback) {
        load(url, width, height, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(String url, Shape shape) {
        load(url, -1, -1, shape, Effect.NOPE, null);
    }

    public void load(String url, Effect effect) {
        load(url, -1, -1, Shape.NORMAL, effect, null);
    }

    public void load(String url, Shape shape, Effect effect) {
        load(url, -1, -1, shape, effect, null);
    }

    /**
     * All String overloads end here. A width or height of -1 means no fixed size, which sends
     * applyTo down the transform path.
     */
    public void load(String url, int width, int height, Shape shape, Effect effect, LoadCallback callback) {
        DrawableRequestBuilder requestBuilder = requestManager.load(url);
        applyTo(requestBuilder, width, height, shape, effect, callback);
    }

    public void load(Uri uri) {
        load(uri, Shape.NORMAL);
    }

    public void load(Uri uri, LoadCallback callback) {
        load(uri, -1, -1, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(Uri uri, int width, int height, LoadCallback callback) {
        load(uri, width, height, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(Uri uri, Shape shape) {
        load(uri, -1, -1, shape, Effect.NOPE, null);
    }

    public void load(Uri uri, Effect effect) {
        load(uri, -1, -1, Shape.NORMAL, effect, null);
    }

    public void load(Uri uri, Shape shape, Effect effect) {
        load(uri, -1, -1, shape, effect, null);
    }

    /**
     * Same flow as the String variant, with the Uri as Glide's model.
     */
    public void load(Uri uri, int width, int height, Shape shape, Effect effect, LoadCallback callback) {
        DrawableRequestBuilder requestBuilder = requestManager.load(uri);
        applyTo(requestBuilder, width, height, shape, effect, callback);
    }

    public void load(File file) {
        load(file, Shape.NORMAL);
    }

    public void load(File file, LoadCallback callback) {
        load(file, -1, -1, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(File file, int width, int height, LoadCallback callback) {
        load(file, width, height, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(File file, Shape shape) {
        load(file, -1, -1, shape, Effect.NOPE, null);
    }

    public void load(File file, Effect effect) {
        load(file, -1, -1, Shape.NORMAL, effect, null);
    }

    public void load(File file, Shape shape, Effect effect) {
        load(file, -1, -1, shape, effect, null);
    }

    /**
     * Same flow as the String variant, with the File as Glide's model.
     */
    public void load(File file, int width, int height, Shape shape, Effect effect, LoadCallback callback) {
        DrawableRequestBuilder requestBuilder = requestManager.load(file);
        applyTo(requestBuilder, width, height, shape, effect, callback);
    }

    public void load(@DrawableRes int resourceId) {
        load(resourceId, Shape.NORMAL);
    }

    public void load(@DrawableRes int resourceId, LoadCallback callback) {
        load(resourceId, -1, -1, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(@DrawableRes int resourceId, int width, int height, LoadCallback callback) {
        load(resourceId, width, height, Shape.NORMAL, Effect.NOPE, callback);
    }

    public void load(@DrawableRes int resourceId, Shape shape) {
        load(resourceId, -1, -1, shape, Effect.NOPE, null);
    }

    public void load(@DrawableRes int resourceId, Effect effect) {
        load(resourceId, -1, -1, Shape.NORMAL, effect, null);
    }

    public void load(@DrawableRes int resourceId, Shape shape, Effect effect) {
        load(resourceId, -1, -1, shape, effect, null);
    }

    public void load(@DrawableRes int resourceId, int width, int height, Shape shape, Effect effect, LoadCallback callback) {
        // Boxed so the call matches Glide's Integer resource-id overload rather than a generic
        // model overload.
        DrawableRequestBuilder requestBuilder = requestManager.load(Integer.valueOf(resourceId));
        applyTo(requestBuilder, width, height, shape, effect, callback);
    }

    private void applyTo(
            DrawableRequestBuilder requestBuilder,
            int width,
            int height,
            Shape shape,
            Effect effect,
            LoadCallback callback
    ) {
        // The value stays -1 for CIRCULAR, so that shape loads with no placeholder. The > 0 check
        // below relies on resource ids being positive.
        int placeholder = -1;
        if (shape == Shape.NORMAL) {
            placeholder = R.color.common_img_bg;
        } else if (shape == Shape.ROUNDED_CORNER) {
            placeholder = R.drawable.shape_round_rect_dddddd_bg;
        }
        // RESULT, the default, makes Glide's disk cache keep the final transformed image rather
        // than the source.
        requestBuilder.diskCacheStrategy(diskCacheStrategy).skipMemoryCache(skipMemoryCache);
        if (placeholder > 0) {
            requestBuilder.placeholder(placeholder);
        }
        // Both sizes must be positive. For example, 300x300 resizes and center-crops, and 300x200
        // resizes without cropping. A size such as 0x200 or -1x-1 skips resizing and uses the
        // transform chain instead.
        if (width > 0 && height > 0) {
            requestBuilder.override(width, height);
            if (width == height) {
                requestBuilder.centerCrop();
            }
        } else {
            // Glide runs the array's transformations in order, so the crop happens before the
            // shape and the effect.
            requestBuilder.transform(createTransforms(shape, effect));
        }
        // Without a callback the view is passed directly, and Glide builds its own target for it.
        if (callback != null) {
            // onLoaded runs after super.onResourceReady, so the base target's handling of the resource happens
            // first.
            requestBuilder.into(new GlideDrawableImageViewTarget(target) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    callback.onLoaded();
                }
            });
        } else {
            requestBuilder.into(target);
        }
    }

    // Slot 0 always crops; slot 1 holds the shape, the last slot the effect.
    private com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] createTransforms(Shape shape, Effect effect) {
        // There is one slot for the crop, plus one each for a shape other than NORMAL and an
        // effect other than NOPE. ROUNDED_CORNER with GRAY gives 3 slots, CIRCULAR alone gives 2,
        // and NORMAL with NOPE gives 1.
        int capacity = 1;
        if (shape != Shape.NORMAL) {
            capacity++;
        }
        if (effect != Effect.NOPE) {
            capacity++;
        }
        com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] transforms = new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[capacity];
        transforms[0] = new com.bumptech.glide.load.resource.bitmap.CenterCrop(context);
        switch (shape) {
            case CIRCULAR:
                transforms[1] = new CircleTransform(context);
                break;
            case ROUNDED_CORNER:

                // getDimension returns the dimension resource converted to pixels, so the radius
                // is in pixels.
                float radius = context.getResources().getDimension(R.dimen.normal_radius);

                transforms[1] = new RoundCornerTransform(context,radius);
                break;
            case NORMAL:
            default:
                break;
        }
        switch (effect) {
            case BLUR:
                // capacity - 1 is slot 1 when the shape is NORMAL, so NORMAL with BLUR yields
                // CenterCrop then Blur, with no empty slot.
                transforms[capacity - 1] = new BlurTransform(context);
                break;
            case GRAY:
                transforms[capacity - 1] = new GrayTransform(context);
                break;
            case NOPE:
            default:
                break;
        }
        return transforms;
    }

}
