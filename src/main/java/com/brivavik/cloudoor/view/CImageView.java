/*
 * An ImageView that hands every load request to its own ImageLoader, which each constructor builds
 * with this view. String sources are sorted by scheme in the three-argument string method and sent
 * to the loader's File, Uri or String overload. File, Uri and drawable-resource sources go
 * straight to the loader. For strings, a missing shape becomes Shape.NORMAL and a missing effect
 * becomes Effect.NOPE.
 */
package com.brivavik.cloudoor.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.e.image.ImageLoader.Effect;
import com.brivavik.cloudoor.e.image.ImageLoader.Shape;

import java.io.File;

public class CImageView extends ImageView {

    /**
     * Created once per view in initLoader and reused by every load call.
     */
    private ImageLoader loader;

    public CImageView(Context context) {
        super(context);
        initLoader();
    }

    public CImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader();
    }

    public CImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoader();
    }

    public void setImage(String url) {
        loadImage(url, Shape.NORMAL);
    }

    public void loadImage(String url, Shape shape) {
        loadImage(url, shape, Effect.NOPE);
    }

    public void loadImage(String url, Effect effect) {
        loadImage(url, Shape.NORMAL, effect);
    }

    /**
     * Chooses the loader overload by scheme; a null or empty string, or one with any other scheme,
     * loads nothing and leaves the current image in place.
     */
    public void loadImage(String url, Shape shape, Effect effect) {
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isFileUrl(url)) {// 本地文件
                String filePath = url.substring("file://".length());
                File files = new File(filePath);
                loader.load(files, shape, effect);
            } else if (URLUtil.isContentUrl(url)) {// 本地文件
                Uri uri = Uri.parse(url);
                loader.load(uri, shape, effect);
            } else if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {// 网络图片
                loader.load(url, shape, effect);
            }

        }
    }

    /**
     * File, Uri and resource overloads skip the scheme checks and call the loader's matching
     * overload, so any default for an omitted shape or effect comes from the loader rather than
     * from this class.
     */
    public void setImage(File file) {
        loader.load(file);
    }

    public void loadImage(File file, Shape shape) {
        loader.load(file, shape);
    }

    public void loadImage(File file, Effect effect) {
        loader.load(file, effect);
    }

    public void loadImage(File file, Shape shape, Effect effect) {
        loader.load(file, shape, effect);
    }

    public void setImage(Uri uri) {
        loader.load(uri);
    }

    public void loadImage(Uri uri, Shape shape) {
        loader.load(uri, shape);
    }

    public void loadImage(Uri uri, Effect effect) {
        loader.load(uri, effect);
    }

    public void loadImage(Uri uri, Shape shape, Effect effect) {
        loader.load(uri, shape, effect);
    }

    public void setImage(@DrawableRes int id) {
        loader.load(id);
    }

    public void loadImage(@DrawableRes int id, Shape shape) {
        loader.load(id, shape);
    }

    public void loadImage(@DrawableRes int id, Effect effect) {
        loader.load(id, effect);
    }

    public void loadImage(@DrawableRes int id, Shape shape, Effect effect) {
        loader.load(id, shape, effect);
    }

    /**
     * Runs from every constructor, so the loader exists before any load method can be called; it
     * receives this view along with its context.
     */
    private void initLoader() {
        loader = new ImageLoader(getContext(), this);
    }

}
