/*
 * Shows and hides a text view with a short slide and fade. show() starts the view half its height
 * lower and fully transparent, then moves it to its place at full opacity. hide() runs the reverse
 * and makes the view INVISIBLE only when the animation ends. Both methods first cancel any running
 * animation, so a later call takes over from an earlier one.
 */
package com.brivavik.cloudoor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * A TextView that appears by sliding up and fading in, and disappears the opposite way. It starts
 * as the layout sets it (the floating menu buttons start invisible).
 */
public class AnimatedTextView extends TextView {

    /**
     * Length of each animation in milliseconds.
     */
    private static final long DURATION = 200;

    public AnimatedTextView(Context context) {
        super(context);
    }

    public AnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        animate().cancel();
        // Before layout getHeight() is 0, so the view only fades in. A 40 px tall view starts 20
        // px lower.
        setAlpha(0f);
        setTranslationY(getHeight() / 2f);
        setVisibility(View.VISIBLE);
        // The listener is cleared because a ViewPropertyAnimator keeps it between runs; otherwise
        // hide's listener would turn the view invisible when show ends.
        animate().alpha(1f).translationY(0f).setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator()).setListener(null).start();
    }

    public void hide() {
        animate().cancel();
        // INVISIBLE, not GONE, keeps the view's space in the layout while it is hidden.
        animate().alpha(0f).translationY(getHeight() / 2f).setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.INVISIBLE);
                    }
                }).start();
    }
}
