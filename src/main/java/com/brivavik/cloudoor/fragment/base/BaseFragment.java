/*
 * Provides shared helpers for the app's fragments. It keeps at most one progress dialog at a time,
 * limits toasts to one per second across both toast methods through lastToastTime, and hides the
 * soft keyboard. The convenience overloads all feed into showProgressDialog and the two
 * synchronized toast methods.
 */
package com.brivavik.cloudoor.fragment.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 项目所有Fragment的基类。
 */
public class BaseFragment extends Fragment {

    /**
     * At most one at a time; showing a new dialog dismisses the old one first.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by both toast methods; it starts at 0, so the first toast always shows.
     */
    private long lastToastTime;

    public void showProgressDialogMessageRes(@StringRes int messageRes) {
        showProgressDialogMessage(getString(messageRes));
    }

    public void showProgressDialogWithTitleRes(@StringRes int titleRes, @StringRes int messageRes) {
        showProgressDialogWithTitle(getString(titleRes), getString(messageRes));
    }

    public void showProgressDialogMessage(String message) {
        showProgressDialogWithTitle(null, message);
    }

    public void showProgressDialogWithTitle(String title, String message) {
        showProgressDialog(title, message, true);
    }

    public void showProgressDialog(String title, String message, boolean cancelable) {
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        // Indeterminate spinner; only the last argument controls whether it can be cancelled.
        progressDialog = ProgressDialog.show(getActivity(), title, message, true, cancelable);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a later show or dismiss does not touch a dismissed dialog.
            progressDialog = null;
        }
    }

    public void showToastRes(@StringRes int resId) {
        showToastResDuration(resId, Toast.LENGTH_SHORT);

    }

    public synchronized void showToastResDuration(@StringRes int resId, int duration) {
        long now = System.currentTimeMillis();
        // Example: a toast shown at t=1000 ms blocks one at 1500 (a 500 ms gap) but allows one at
        // 2000. Dropped toasts are not queued.
        if (now - lastToastTime >= 1000) {
            Toast.makeText(getActivity(), resId, duration).show();
            // The time is taken again after show, so the one-second gap counts from when the toast
            // was shown.
            lastToastTime = System.currentTimeMillis();
        }
    }

    public void showToast(String message) {
        showToastDuration(message, Toast.LENGTH_SHORT);
    }

    public synchronized void showToastDuration(String message, int duration) {
        long now = System.currentTimeMillis();
        if (now - lastToastTime >= 1000) {
            Toast.makeText(getActivity(), message, duration).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    protected void hideKeyboard() {
        Activity activity = null;
        // getActivity is wrapped so that a failure here only skips hiding the keyboard.
        try {
            activity = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view, so nothing is done when no view has
            // focus or the input method is inactive.
            if (im.isActive() && activity.getCurrentFocus() != null) {
                im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
