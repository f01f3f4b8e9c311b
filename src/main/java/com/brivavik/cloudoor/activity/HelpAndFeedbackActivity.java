package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.HelpFeedbackFragment;

/**
 * Help and feedback screen hosting HelpFeedbackFragment; it is launched with no extras.
 */
public class HelpAndFeedbackActivity extends ToolbarContainerActivity {

    public static void start(Activity activity) {
        launchActivity(activity, HelpAndFeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.help_and_feedback);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new HelpFeedbackFragment();
    }
}
