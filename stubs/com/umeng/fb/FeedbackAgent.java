/*
 * Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent), which can't be had here. The user
 * info is kept for the process; the feedback screen is a dialog with a text box, and each text
 * sent is written to the log with the contact it was sent with.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";

    private static UserInfo userInfo;
    private static UserInfo sentUserInfo;

    private final Context context;
    private String welcomeInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /**
     * Sends the user info set last.
     */
    public boolean updateUserInfo() {
        sentUserInfo = userInfo;
        Log.i(TAG, "user info " + (userInfo == null ? null : userInfo.getContact()));
        return true;
    }

    public void setWelcomeInfo(String welcomeInfo) {
        this.welcomeInfo = welcomeInfo;
    }

    public void startFeedbackActivity() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setMessage(welcomeInfo)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            Log.i(TAG, "feedback from " + (sentUserInfo == null ? null : sentUserInfo.getContact()) + ": " + text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
