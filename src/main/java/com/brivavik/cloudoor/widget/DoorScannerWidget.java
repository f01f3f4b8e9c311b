/*
 * Draws the door button for the current action and gates taps on it. setAction stores the state,
 * sets the matching label as the content description and asks for a redraw. onDraw reads that
 * state for the circle's colour and for whether the arc is drawn, and it draws the content
 * description as the button's text. The click listener set in init() passes a tap on only in the
 * ready state.
 */
package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brivavik.cloudoor.R;

/**
 * The round door button of the door screen. Its action tells what it shows:
 * 1 scanning (a ring arc), 2 paused, 3 a door in range (tap to open), 4 opening,
 * 5 opened (the caller moves on after 5 s), 6 no door in range.
 * Only a tap in state 3 reaches the OnOpenDoorClickListener.
 */
public class DoorScannerWidget extends View {

    public static final int ACTION_SCAN = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_READY = 3;
    public static final int ACTION_OPENING = 4;
    public static final int ACTION_SUCCESS = 5;
    public static final int ACTION_NO_DOOR = 6;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * The widget starts paused. setAction takes any int, and an unknown value falls to the default
     * branches: the paused label and the default colour.
     */
    private int action = ACTION_PAUSE;
    private OnOpenDoorClickListener openDoorClickListener;

    public DoorScannerWidget(Context context) {
        super(context);
        init();
    }

    public DoorScannerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoorScannerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // onDraw draws this content description as the button's text, so the spoken label and the
        // shown text always match.
        setContentDescription(getContext().getString(labelOf(action)));
        setClickable(true);
        // If a caller uses setOnClickListener, it replaces this listener and the ready-state check
        // is lost; callers should use setOnOpenDoorClickListener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap in any other state is dropped without a call.
                if (action == ACTION_READY && openDoorClickListener != null) {
                    openDoorClickListener.onOpenDoorClick(v);
                }
            }
        });
    }

    public void setOnOpenDoorClickListener(OnOpenDoorClickListener listener) {
        this.openDoorClickListener = listener;
    }

    public void setAction(int action) {
        this.action = action;
        setContentDescription(getContext().getString(labelOf(action)));
        // The label is updated before the redraw, so onDraw shows the new text.
        invalidate();
    }

    private static int labelOf(int action) {
        switch (action) {
            case ACTION_SCAN:
                return R.string.scanner_scanning;
            case ACTION_READY:
                return R.string.scanner_tap_to_open;
            case ACTION_OPENING:
                return R.string.scanner_opening;
            case ACTION_SUCCESS:
                return R.string.scanner_opened;
            case ACTION_NO_DOOR:
                return R.string.scanner_no_door;
            // ACTION_PAUSE and any unknown value get the paused label.
            default:
                return R.string.scanner_paused;
        }
    }

    private static int colorOf(int action) {
        switch (action) {
            case ACTION_SCAN:
                return 0xFF1E88E5;
            case ACTION_READY:
                return 0xFF43A047;
            case ACTION_OPENING:
                return 0xFFFB8C00;
            case ACTION_SUCCESS:
                return 0xFF2E7D32;
            // ACTION_PAUSE, ACTION_NO_DOOR and any unknown value share this colour.
            default:
                return 0xFF9E9E9E;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller side so the circle fits. Before layout, size is 0 and nothing is drawn.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 200×300 view gives size 200, centre (100,150) and radius 90.
        float radius = size / 2f * 0.9f;
        fillPaint.setColor(colorOf(action));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (action == ACTION_SCAN || action == ACTION_OPENING) {
            arcPaint.setStrokeWidth(size / 30f);
            float r = radius * 0.85f;
            bounds.set(cx - r, cy - r, cx + r, cy + r);
            // The arc is a quarter ring at 85% of the radius, drawn clockwise from 12 o'clock to 3
            // o'clock. For size 200 that is r 76.5 with a stroke about 6.7 px wide.
            canvas.drawArc(bounds, -90, 90, false, arcPaint);
        }
        textPaint.setTextSize(size / 10f);
        // The text size is a tenth of size. The baseline sits a third of the text size below the
        // centre, which roughly centres the text vertically.
        canvas.drawText(String.valueOf(getContentDescription()), cx, cy + textPaint.getTextSize() / 3f, textPaint);
    }

    public interface OnOpenDoorClickListener {
        void onOpenDoorClick(View v);
    }
}
