/*
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), which no registry serves
 * here. Only what the app calls: attach to an ImageView, report a tap on the photo with its
 * position relative to the view, update after the drawable changes, and clean up.
 */
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /** x and y are the tap's position on the view, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    private ImageView imageView;
    private OnPhotoTapListener photoTapListener;
    private final GestureDetector detector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ImageView view = PhotoViewAttacher.this.imageView;
                if (photoTapListener != null && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    photoTapListener.onPhotoTap(view, e.getX() / view.getWidth(), e.getY() / view.getHeight());
                    return true;
                }
                return false;
            }
        });
        imageView.setOnTouchListener(this);
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /** Fits the current drawable into the view again. */
    public void update() {
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void cleanup() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
        }
        imageView = null;
        photoTapListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
