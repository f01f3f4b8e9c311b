package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

/**
 * The "get verification code" button: a tap starts a 60 second count down, during which the
 * button is disabled and shows the seconds left, and tells the listener, which sends the code.
 */
public class CountDownButton extends TextView {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    public interface OnCountDownStartListener {
        void onCountDownStart();
    }

    private OnCountDownStartListener listener;
    private CountDownTimer timer;
    private boolean counting;
    private boolean restEnabled = true;
    private int textRes = R.string.get_verify_code;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountDown();
            }
        });
    }

    public void setOnCountDownListener(OnCountDownStartListener listener) {
        this.listener = listener;
    }

    /**
     * Sets whether the button can be tapped and what it says. During a count down this takes
     * effect when the count down ends; called while the listener is starting one, it stops it
     * (the code wasn't sent).
     */
    public void updateState(boolean enabled, @StringRes int textRes) {
        this.restEnabled = enabled;
        this.textRes = textRes;
        if (counting) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(enabled);
        setText(textRes);
    }

    private void startCountDown() {
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(R.string.count_down_seconds, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer = null;
                counting = false;
                setEnabled(restEnabled);
                setText(textRes);
            }
        };
        timer.start();
        if (listener != null) {
            listener.onCountDownStart();
        }
        counting = timer != null;
    }
}
