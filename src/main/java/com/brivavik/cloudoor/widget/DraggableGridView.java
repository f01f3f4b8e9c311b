package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A grid of square children, colCount to a row, as wide as the screen. A tap on a child reports
 * its index to the item click listener; a long press picks a child up, and dropping it on another
 * child's place moves it there and reports the move to the rearrange listener. Children that
 * handle their own clicks (clickable views) are neither picked up nor moved onto.
 */
public class DraggableGridView extends ViewGroup {

    private static final int PADDING_DP = 8;

    private int colCount = 3;
    private int padding;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnRearrangeListener onRearrangeListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int touchedIndex = -1;
    private boolean dragging;
    private boolean moved;
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedIndex != -1 && !moved) {
                dragging = true;
                getChildAt(touchedIndex).setAlpha(0.7f);
                invalidate();
            }
        }
    };

    public DraggableGridView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    private void init() {
        padding = Math.round(PADDING_DP * getResources().getDisplayMetrics().density);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
        requestLayout();
    }

    /** The side of one square child, in pixels. */
    public int getChildSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return childSizeFor(getWidth() > 0 ? getWidth() : metrics.widthPixels);
    }

    private int childSizeFor(int width) {
        return Math.max(0, (width - padding * (colCount + 1)) / colCount);
    }

    /** The gap between two children, and around them, in pixels. */
    public int getPadding() {
        return padding;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The dragged child is drawn last, above the others.
        if (dragging && touchedIndex != -1 && touchedIndex < childCount) {
            if (i == childCount - 1) {
                return touchedIndex;
            } else if (i >= touchedIndex) {
                return i + 1;
            }
        }
        return i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int size = childSizeFor(width);
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childSpec, childSpec);
                visible++;
            }
        }
        int rows = (visible + colCount - 1) / colCount;
        int height = resolveSize(rows * (size + padding) + padding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = childSizeFor(r - l);
        int slot = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = padding + (slot % colCount) * (size + padding);
            int top = padding + (slot / colCount) * (size + padding);
            child.layout(left, top, left + size, top + size);
            slot++;
        }
    }

    /** The index of the visible child whose place holds the point, or -1. */
    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                dragging = false;
                touchedIndex = indexAt(downX, downY);
                if (touchedIndex == -1 || getChildAt(touchedIndex).isClickable()) {
                    touchedIndex = -1;
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedIndex == -1) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPressRunnable);
                }
                if (dragging) {
                    View child = getChildAt(touchedIndex);
                    child.setTranslationX(dx);
                    child.setTranslationY(dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                if (touchedIndex == -1) {
                    return false;
                }
                if (dragging) {
                    drop(event.getX(), event.getY());
                } else if (!moved && onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
                }
                touchedIndex = -1;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                if (dragging && touchedIndex != -1) {
                    reset(getChildAt(touchedIndex));
                }
                touchedIndex = -1;
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void reset(View child) {
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setAlpha(1f);
    }

    private void drop(float x, float y) {
        int from = touchedIndex;
        View child = getChildAt(from);
        reset(child);
        int to = indexAt(x, y);
        dragging = false;
        if (to == -1 || to == from || getChildAt(to).isClickable()) {
            invalidate();
            return;
        }
        removeView(child);
        addView(child, to);
        if (onRearrangeListener != null) {
            onRearrangeListener.onRearrange(from, to);
        }
    }

    public interface OnRearrangeListener {
        void onRearrange(int fromPosition, int toPosition);
    }
}
