package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One full-size photo a page, for image browsing. The list may hold URLs, file:// URIs or plain
 * file paths. Taps on a photo go to the photo tap listener, and all gestures on it to the gesture
 * listener given to the constructor, when there is one. The adapter reads the list it was given,
 * so callers that change that list call notifyDataSetChanged().
 */
public class ImagePagerAdapter2 extends PagerAdapter {

    private final Context context;
    private final List<String> images;
    private final GestureDetector gestureDetector;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public ImagePagerAdapter2(Context context, List<String> images, GestureDetector.SimpleOnGestureListener gestureListener) {
        this.context = context;
        this.images = images;
        this.gestureDetector = gestureListener != null ? new GestureDetector(context, gestureListener) : null;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(images.get(position)).fitCenter().into(imageView);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(view, x, y);
                }
            }
        });
        if (gestureDetector != null) {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return attacher.onTouch(v, event);
                }
            });
        }
        imageView.setTag(attacher);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view.getTag() instanceof PhotoViewAttacher) {
            ((PhotoViewAttacher) view.getTag()).cleanup();
        }
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after the list changes (a photo deleted), so none is kept in place.
        return POSITION_NONE;
    }
}
